/*
 * Frame set cut from one sprite sheet image loaded from a stream, with frames as equal cells
 * numbered left to right, then top to bottom. The constructor precomputes each cell's corner;
 * paintFrame clips to one cell and draws the whole sheet shifted so only that cell shows.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * TiledImage is a storage for scene sprites; 
 * Sequential frames in sprite sheet: left to right-bottom.
 */
public final class TiledImage implements FrameSet
{
    private int           offsetX;
    private int           offsetY;
    private Image         sheet;
    private int           frameWidth;
    private int           frameHeight;

    // Frame cache:
    private short[]       frameXs;
    private short[]       frameYs;


    /**
     * Full TiledImage constructor.
     *
     * @param stream Loading input stream.
     */
    public TiledImage( DataInputStream stream )
            throws IOException {

        // Stream layout: frame width, frame height and anchor offset as shorts, then an int byte
        // count followed by the encoded image bytes.
        this.frameWidth    = stream.readShort();
        this.frameHeight   = stream.readShort();
        this.offsetX       = stream.readShort();
        this.offsetY       = stream.readShort();

        int size           = stream.readInt();
        byte[] buffer      = new byte[ size ];

        int offset         = 0;
        if ( 0 < size ) {
            // read may return fewer bytes than asked, so it repeats until the buffer is full.
            for (; offset < size; ) {
                offset        += stream.read( buffer, offset, size - offset );
            }
            sheet          = Image.createImage( buffer, 0, size );
        }

        // Only whole cells count: a 64 x 40 sheet with 16 x 16 frames has 4 columns and 2 rows, so
        // 8 frames, and its last 8 pixel rows are unused.
        size               = sheet.getWidth() / this.frameWidth;
        size              *= sheet.getHeight() / this.frameHeight;

        frameXs            = new short[ size ];
        frameYs            = new short[ size ];

        for ( int i = 0; i < size; ++i ) {
            // Frame 5 with 4 columns is row 1, column 1, so its corner is (16, 16); corners are
            // stored as shorts.
            offset          = i / ( sheet.getWidth() / this.frameWidth );
            final int index = i % ( sheet.getWidth() / this.frameWidth );

            frameXs[ i ]    = ( short )( index * this.frameWidth );
            frameYs[ i ]    = ( short )( offset * this.frameHeight );
        }
    }


    /**
     * Releases sprite resources.
     */
    public final void release() {
        sheet          = null;
        frameXs        = null;
        frameYs        = null;
    }


    /**
     * Draws sprite frame at position.
     *
     * @param  graph     Graphic context.
     * @param  index     Frame number.
     * @param  x         Anchor x-coordinate.
     * @param  y         Anchor y-coordinate.
     */
    public final void paintFrame( Graphics graph, int index, int x, int y ) {
        if ( frameXs.length > index && 0 <= index ) {

            // The caller's clip is saved and restored; clipRect intersects, so a frame never draws
            // outside that clip.
            final int left    = graph.getClipX();
            final int top     = graph.getClipY();
            final int width   = graph.getClipWidth();
            final int height  = graph.getClipHeight();

            graph.clipRect( x - offsetX, y - offsetY, frameWidth, frameHeight );
            // Shifting the sheet by the cell corner puts that cell at (x - offsetX, y - offsetY).
            x                 = x - offsetX - frameXs[ index ];
            y                 = y - offsetY - frameYs[ index ];

            graph.drawImage( sheet, x, y, Graphics.TOP | Graphics.LEFT );
            graph.setClip( left, top, width, height );
        }
    }


    public final int getWidth2() {
        return frameWidth;
    }


    public final int getHeight2() {
        return frameHeight;
    }


    public final int getCount() {
        return null != frameXs ? frameXs.length : 0;
    }
}
