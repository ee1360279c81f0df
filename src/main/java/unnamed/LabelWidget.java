/*
 * Text label that caches its caption's pixel width in anchorX and the font height in anchorY, so
 * paint can align the text inside its fixed rectangle with alignOffset; each setter recomputes the
 * width and repaints only when the value changed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Widget that draws a single text caption.
 */
public class LabelWidget extends Widget
{
    private FontStyle font;
    private int       fontStyle;
    private String    caption;


    public LabelWidget( Container anchor, int originX, int originY,
            int sizeX, int sizeY, int alignX, int alignY ) {
        super( anchor, originX, originY, sizeX, sizeY, alignX, alignY );
    }


    public void paint( Graphics graph ) {
        
        if ( visible && ( null != font && null != caption ) ) {

            // The horizontal offset uses mirrored centering, so odd spare space puts the extra
            // pixel on the left: width 101 and text 40 gives an offset of 31.
            int dx = alignOffset( this.width, this.anchorX, this.alignX, true );
            int dy = alignOffset( this.height, this.anchorY, this.alignY, false );

            font.drawText( graph, this.x + dx, this.y + dy, this.caption,
                    fontStyle
            );
        }
    }


    public final void setCaption( String newCaption ) {

        // Check that caption was changed:
        if ( null == caption || ! caption.equals( newCaption ) ) {
            caption = newCaption;

            // Without a font the width is 0; setFont recomputes it once a font is set.
            this.anchorX = null != font ? font.stringWidth( newCaption,
                    fontStyle
                ) : 0;
            repaint();
        }
    }


    public final void setFontStyle( int newStyle ) {

        if ( fontStyle != newStyle ) {
            fontStyle = newStyle;
            this.anchorX = null != font ? font.stringWidth( caption,
                    newStyle
                ) : 0;
            repaint();
        }
    }


    public final void setFont( FontStyle newFont ) {

        if ( null == font || ! font.equals( newFont ) ) {
            font = newFont;
            this.anchorX = this.font.stringWidth( caption, fontStyle );
            this.anchorY = this.font.getHeight();
            repaint();
        }
    }
}
