/*
 * Filled bar whose length is value as a share of max, redrawn only when a setter changes something
 * while visible.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget {

    private int max;
    private int value;
    private int color;

    public ProgressBar(Container container, int x, int y, int width, int height, int alignX, int alignY) {
        super(container, x, y, width, height, alignX, alignY);
        this.max = 0;
        this.value = 0;
        this.color = 0;
        this.anchorX = width;
        this.anchorY = height;
    }

    public final void paint(Graphics graphics) {
        int w, xOff, yOff;
        if (visible && 0 < this.max) {
            // Fill is width minus the unfilled share, rounded down: width 100, max 3 and value 1
            // give 100 - 200/3 = 34. A max of 0 is skipped above, which avoids division by zero.
            w = this.width - (this.width * (this.max - this.value)) / this.max;
            if (0 < w) {
                xOff = Widget.alignOffset(this.width, this.anchorX, this.alignX, true);
                yOff = Widget.alignOffset(this.height, this.anchorY, this.alignY, true);
                graphics.setColor(this.color);
                graphics.fillRect(this.x + xOff, this.y + yOff, w, this.height);
            }
        }
    }

    public final void setMax(int max) {
        if (this.max != max) {
            this.max = max;
            // Lowering max clamps value, so the fill never passes the full width.
            if (this.value > max) this.value = max;
            if (visible) {
                repaint();
            }
        }
    }

    public final void setValue(int value) {
        if (this.value != value) {
            // Values above max are stored as max.
            if (value <= this.max) {
                this.value = value;
            } else {
                this.value = this.max;
            }
            if (visible) {
                repaint();
            }
        }
    }

    public final void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            if (visible) {
                repaint();
            }
        }
    }
}
