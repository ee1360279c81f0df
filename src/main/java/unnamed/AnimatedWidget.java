/*
 * Shows a splash on a white panel, advancing three images one per frameDelay milliseconds from
 * step(). After the first image, each tick asks the loader to load more resources. When
 * loadNextResources returns true, the widget posts event 1110 and hides itself, which ends the
 * splash. Reaching the third image pauses the calling thread for one second.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedWidget extends KeyWidget {
    
    private Image[] frames;
    /**
     * -1 means nothing has been shown yet; the loader is only consulted once this is 0 or more.
     */
    private int frameIndex = -1;
    
    public GameSave loader;
    
    private int frameDelay;
    private long nextFrameTime;
    
    public AnimatedWidget(Container parent, int x, int y, int width, int height, int alignX, int alignY,
            Image f0, Image f1, Image f2, int frameDelay) {
        super(parent, x, y, width, height, alignX, alignY);
        
        frames = new Image[3];
        frames[0] = f0;
        frames[1] = f1;
        frames[2] = f2;
        
        this.frameDelay = frameDelay;
        // Long.MIN_VALUE makes the first visible step advance at once.
        nextFrameTime = Long.MIN_VALUE;
    }
    
    public final void update() {
        frames = null;
    }
    
    public final void paint(Graphics g) {
        if (visible) {
            // White background with the current frame centered.
            g.setColor(0xFFFFFF);
            g.fillRect(x, y, width, height);
            
            if (frames.length > frameIndex && null != frames[frameIndex]) {
                g.drawImage(frames[frameIndex], x + (width >> 1), y + (height >> 1), Graphics.VCENTER | Graphics.HCENTER);
            }
        }
    }
    
    public final void handleKey(int key, int eventId) throws Exception {
        
    }
    
    public final void step() throws Exception {
        if (!visible) return;
        
        long t = container.getTime();
        if (t > nextFrameTime) {
            nextFrameTime = t + frameDelay;
            
            if (-1 < frameIndex && loader.loadNextResources()) {
                container.postEvent(1110, null);
                setVisible(false);
                return;
            }
            
            ++frameIndex;
            if (2 == frameIndex) {
                Thread.sleep(1000);
            }
            repaint();
        }
    }
}
