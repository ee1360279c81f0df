/*
 * Holds a frame set and a frame counter, drawing the current frame and wrapping the counter to 0
 * when it passes the set's frame count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FrameAnimation {

    public int frame;
    public FrameSet image;

    public FrameAnimation() {
        this.frame = 0;
        this.image = null;
    }

    public void paint(Graphics g, int x, int y) {
        if (null != this.image) {
            // nextFrame increments without a limit, so the wrap to frame 0 happens here at paint
            // time.
            if (this.image.getCount() <= this.frame) {
                this.frame = 0;
            }
            this.image.paintFrame(g, this.frame, x, y);
        }
    }

    public void nextFrame() {
        ++this.frame;
    }

    public final boolean hasImage() {
        if (null != this.image) {
            return true;
        }
        return false;
    }
}
