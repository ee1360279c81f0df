package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * image frame tiled over the widget area
 */
public final class TiledBackground extends IconWidget {

    public TiledBackground(Container c,
                    int x, int y, int width, int height,
                    int alignX, int alignY) {
        super(c, x, y, width, height, alignX, alignY);
    }

    /**
     * paint the image frame repeatedly over the x,y,w,h region
     */
    public final void paint(Graphics g) {
        // tile image multiple times
        if (visible && -1 < frame && null != icon) {
            // base coordinates
            int x0 = alignOffset(width, anchorX, alignX, true),
                    y0 = alignOffset(height, anchorY, alignY, true);
            // Tiles start at the widget position, and the alignment offset is added to each tile.
            int x1 = x, y1 = y;

            // image dimensions
            int imageW = icon.getWidth2();
            int imageH = icon.getHeight2();

            // number of horizontal tiling repeat units
            int nH = width / imageW;
            // number of vertical tiling repeat units
            int nV = height / imageH;

            // Rounds up so that the last tile covers the remainder. For example, a width of 50
            // with 16-pixel tiles gives 3 + 1 = 4 tiles, and the last one extends past the edge.
            // The image sizes must not be 0.
            if (0 < (height % imageH))
            // round out remainder (height not multiple)
                nV += 1;

            if (0 < (width % imageW))
            // round out remainder (width not multiple)
                nH += 1;

            // number of repeats
            for (int i = 0; i < nV; i++) {
                for (int j = 0; j < nH; j++) {
                    // draw icon
                    icon.paintFrame(g, frame, x1 + x0, y1 + y0);
                    x1 += imageW;
                }
                // Each row starts again at the widget's left edge.
                x1 = x;
                y1 += imageH;
            }
        }
    }
}
