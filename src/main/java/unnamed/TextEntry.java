/*
 * Non-interactive list row that draws one string in a fixed font and style.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text item.
 */
public final class TextEntry implements Drawable
{
    private FontStyle font;
    private int       fontStyle;
    private int       padding;
    public String     text;


    public TextEntry( FontStyle font, int style, int pad ) {
        this.font = font;
        this.fontStyle = style;
        this.padding = pad;
        this.text = null;
    }


    public final void setSelected( boolean selected ) {
    }


    public final void draw( Graphics g, int x, int y, int w, int indent ) {
        // Centers the text vertically in the row: font height 12 and padding 3 give a 15-pixel row
        // and an offset of 7 - 6 = 1.
        final int align = ( getRowHeight() >> 1 ) - ( font.getHeight() >> 1 );
        font.drawText( g, x + indent, y + align, text, fontStyle );
    }


    public final boolean isActive() {
        return false;
    }


    public final int choose() {
        return Integer.MIN_VALUE;
    }


    public final int getContentWidth() {
        return font.stringWidth( text, fontStyle );
    }


    public final int getRowHeight() {
        return font.getHeight() + padding;
    }
}
