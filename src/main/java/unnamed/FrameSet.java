/*
 * Contract for indexed frames: paint one at a point, report size and count, release resources.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Interface for sprite animations.
 */
public interface FrameSet
{
    public void release();

    public void paintFrame( Graphics graph, int index, int x,
            int y );

    public int getWidth2();

    public int getHeight2();

    public int getCount();
}
