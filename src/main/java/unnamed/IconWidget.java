/*
 * Paints one frame of a FrameSet, aligned within the widget's area. setIcon takes its anchor from
 * the icon's size, and alignOffset uses that anchor to place the frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Widget drawing one frame of a drawable; frame -1 draws nothing.
 */
public class IconWidget extends Widget
{
    public FrameSet icon;
    public int       frame;


    public IconWidget( Container container, int x, int y, int width,
            int height, int alignX, int alignY ) {
        super( container, x, y, width, height, alignX, alignY );
        this.icon = null;
        this.frame = -1;
    }


    public void paint( Graphics graph ) {
        // Nothing is drawn until both an icon is set and a frame of 0 or more is chosen.
        if ( visible && -1 < frame && null != icon ) {
            icon.paintFrame( graph, frame,
                x + alignOffset( width, anchorX, alignX, true ),
                y + alignOffset( height, anchorY, alignY, false ) );
        }
    }


    public final void setIcon( FrameSet newIcon ) {
        icon = newIcon;
        // The anchor is taken from the icon, so any icon change also changes the alignment of the
        // drawn frame.
        anchorX = icon.getWidth2();
        anchorY = icon.getHeight2();
        repaint();
    }


    public final void setFrame( int newFrame ) {
        if ( frame != newFrame ) {
            frame = newFrame;
            repaint();
        }
    }
}
