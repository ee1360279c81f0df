package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A device font drawn in one colour.
 */
public final class FontStyle
{
    private final Font font;
    private final int  color;


    public FontStyle( int face, int style, int size, int color ) {
        this.font = Font.getFont( face, style, size );
        this.color = color;
    }


    public final int getHeight() {
        return font.getHeight();
    }


    /**
     * @return Pixel width of the text, 0 without text.
     * The style argument is the callers' text style; every style draws alike.
     */
    public final int stringWidth( String text, int style ) {
        return null != text ? font.stringWidth( text ) : 0;
    }


    /**
     * Draws the text with its top-left corner at x, y.
     */
    public final void drawText( Graphics graph, int x, int y, String text,
            int style ) {
        if ( null != text ) {
            graph.setFont( font );
            graph.setColor( color );
            graph.drawString( text, x, y, Graphics.TOP | Graphics.LEFT );
        }
    }
}
