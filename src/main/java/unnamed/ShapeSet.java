/*
 * Frame set whose frames are single colored shapes, each a rectangle, an ellipse or a line, read
 * from a stream and drawn with Graphics primitives rather than images. Each frame is drawn with
 * its top left at the anchor minus the shared offset, and the reported size is the largest width
 * and height seen at load time.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * ShapeSet draws colored basic geometric shapes as frames.
 */
public class ShapeSet implements FrameSet
{
    // Largest frame size:
    public int             maxWidth;
    /**
     * Widest and tallest shape in the set, reported by getWidth2 and getHeight2 for every frame.
     */
    public int             maxHeight;

    public Line[]          rects;
    public int             offsetX;
    public int             offsetY;


    /**
     * Full ShapeSet constructor.
     *
     * @param stream Loading input stream.
     */
    public ShapeSet( DataInputStream stream )
            throws IOException {

        // Load shapes:
        final short total   = stream.readShort();

        // Stream layout: shape count, offset x and y as shorts, then per shape a kind byte, an int
        // color, width and height shorts and a fill flag.
        this.rects          = new Line[ total ];
        this.offsetX        = stream.readShort();
        this.offsetY        = stream.readShort();
        this.maxWidth       = 0;
        this.maxHeight      = 0;

        for ( int i = 0; i < total; ++i ) {

            final byte shape    = stream.readByte();
            final int color     = stream.readInt();
            final short width   = stream.readShort();
            final short height  = stream.readShort();
            final boolean fill  = stream.readBoolean();

            this.rects[ i ]     = new Line( shape, width, height, color, fill );
            this.maxWidth       = Math.max( this.maxWidth, this.rects[ i ].width );
            this.maxHeight      = Math.max( this.maxHeight, this.rects[ i ].height );
        }
    }


    /**
     * Releases sprite resources.
     */
    public final void release() {
        // After release getCount returns 0 and paintFrame draws nothing.
        rects        = null;
    }


    /**
     * Draws shape frame at position.
     *
     * @param  g Graphic context.
     * @param  i Frame number.
     * @param  x Anchor x-coordinate.
     * @param  y Anchor y-coordinate.
     */
    public void paintFrame( Graphics g, int i, int x, int y ) {
        // Out-of-range indexes and shapes with a zero or negative side are skipped silently.
        if ( null != rects && ( 0 <= i ) && rects.length > i ) {

            Line r           = rects[ i ];

            if ( null != r && ( 0 < r.width && 0 < r.height ) ) {

                // Kinds other than 0, 1 and 2 set the color and draw nothing.
                g.setColor( r.color );

                // Draw a rectangle, an ellipse or a line:
                switch ( r.kind ) {

                    case 0:
                        if ( r.filled ) {
                            g.fillRect( x - offsetX, y - offsetY, r.width, r.height );
                        }
                        else {
                            // Outline is one pixel smaller to cover the same area as the fill.
                            g.drawRect( x - offsetX, y - offsetY, r.width - 1, r.height - 1);
                        }
                        break;

                    // Kind 1 is an ellipse covering the full 360 degrees of its bounding box.
                    case 1:
                        if ( r.filled ) {
                            g.fillArc( x - offsetX, y - offsetY, r.width, r.height, 0, 360 );
                        }
                        else {
                            int w            = r.width;
                            int h            = r.height;

                            g.drawArc( x - offsetX, y - offsetY, w, h, 0, 360 );
                        }
                        break;

                    // Kind 2 is a one-pixel line along the longer side, covering exactly width or
                    // height pixels: width 10 and height 1 draws from x to x + 9.
                    case 2:
                        if ( r.width < r.height ) {
                            g.drawLine( x - offsetX, y - offsetY, x - offsetX, y - offsetY + r.height - 1 );
                        } else {
                            g.drawLine( x - offsetX, y - offsetY, x - offsetX + r.width - 1, y - offsetY );
                        }
                        break;
                }
            }
        }
    }


    public final int getWidth2() {
        return this.maxWidth;
    }


    public final int getHeight2() {
        return this.maxHeight;
    }


    public final int getCount() {
        return null != this.rects ? this.rects.length : 0;
    }
}
