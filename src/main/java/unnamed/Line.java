/*
 * Holds one shape frame's kind, size, colour and fill flag; only width and height can change after
 * construction.
 */
package unnamed;

/**
 * One shape frame: kind 0 rectangle, 1 ellipse, 2 line.
 */
public final class Line
{
    public final byte    kind;
    public int           width;
    public int           height;
    public final int     color;
    public final boolean filled;


    /**
     * Short sizes widen to int without loss.
     */
    public Line( byte shape, short w, short h, int color, boolean fill ) {
        this.kind = shape;
        this.width = w;
        this.height = h;
        this.color = color;
        this.filled = fill;
    }
}
