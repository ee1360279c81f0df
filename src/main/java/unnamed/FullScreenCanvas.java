package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas class that can be used in full screen.
 */
public final class FullScreenCanvas extends Canvas
{
    private boolean fullScreenApplied = false; // full screen state last set
    public static boolean fullScreenMode = true; // desired full screen state

    public FullScreenCanvas() {
        // The static flag is read only here, so changing fullScreenMode affects canvases created
        // afterwards.
        setFullScreenMode( fullScreenMode );
    }

    public final void paint( Graphics g ) {
    }

    public final void pressKey( int k ) {
        keyPressed( k );
    }

    public final void releaseKey( int k ) {
        keyReleased( k );
    }

    public final void setFullScreenMode( boolean d ){
        fullScreenApplied = d;
        super.setFullScreenMode( d );
    }

    public final int getHeight( ) {
        // The height follows the flag last passed to setFullScreenMode, not the size the platform
        // reports.
        return fullScreenApplied ? 204 : 182;
    }
}
