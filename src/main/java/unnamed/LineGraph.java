/*
 * A ShapeSet whose entries are drawn as single lines. The constructor rewrites each stored width
 * and height into pixel extents and recomputes the maximum sizes. paintFrame then draws one entry,
 * offset by the set's origin.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * shape set drawn as single lines
 */
public final class LineGraph extends ShapeSet {

    /**
     * @param data
     *            the descriptor source
     *
     * @throws IOException
     */
    public LineGraph(DataInputStream data) throws IOException {
        super(data);

        // convert stored sizes to line extents
        int len = rects.length;
        // The maximums are reset so they reflect the converted extents, not the stored sizes.
        maxWidth = maxHeight = 0;
        for (int i = 0; i < len; i++) {
            Line r = rects[i];

            int tempX = r.width, tempY = r.height;

            // Example: stored width 2 and height 3 give width (3 + 1) * 12 = 48.
            r.width = (tempY + (tempX - 1)) * 12;

            // With the same example, height becomes (3 - 1) * 6 = 12. If width - 1 exceeds height,
            // the result is zero or negative, and paintFrame then skips that entry.
            r.height = (tempY - (tempX - 1)) * 6;

            maxWidth = Math.max(maxWidth, rects[i].width);
            maxHeight = Math.max(maxHeight, rects[i].height);
        }
    }

    /**
     * draw the line of the given index
     *
     */
    public final void paintFrame(Graphics g, int index, int x0, int y0) {
        // nothing to draw
        if (null != rects && 0 <= index && rects.length > index) {
            final Line r = rects[index];

            // Entries with a zero or negative extent are not drawn.
            if (null != r && 0 < r.width && 0 < r.height) {
                // prepare color
                g.setColor(r.color);

                switch (r.kind) {
                    case 0:
                        // The line runs from the offset origin to width pixels right and height -
                        // 1 pixels down.
                        g.drawLine(x0 - this.offsetX, y0 - this.offsetY, x0
                                - this.offsetX + r.width, y0 - this.offsetY
                                + r.height - 1);
                        return;
                    case 1:
                    case 2:
                        g.drawLine(x0 - this.offsetX, y0 - this.offsetY, x0
                                - this.offsetX + r.width, y0 - this.offsetY
                                + r.height - 1);
                        return;
                }
            }
        }
    }
}
