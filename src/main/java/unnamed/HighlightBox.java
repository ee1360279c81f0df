/*
 * Draws a one-pixel rectangle outline in a settable colour, and only while the widget is visible.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Widget drawing a one pixel outline around its area.
 */
public final class HighlightBox extends Widget
{
    private int color;


    public HighlightBox( Container container, int x, int y, int width,
            int height, int alignX, int alignY ) {
        super( container, x, y, width, height, alignX, alignY );
    }


    public final void paint( Graphics graph ) {
        if ( visible ) {
            graph.setColor( color );
            // The outline spans width - 1 by height - 1, so it covers exactly width by height
            // pixels.
            graph.drawRect( x, y, width - 1, height - 1 );
        }
    }


    public final void setColor( int newColor ) {
        // A repaint is requested only when the colour actually changes.
        if ( color != newColor ) {
            color = newColor;
            repaint();
        }
    }
}
