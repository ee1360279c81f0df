/*
 * Static helpers for a MIDP game: one obtains the Display for a MIDlet, the other converts raw
 * device key codes into Canvas game actions.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Support methods and fields for game instances.
 */
public final class GameUtil
{
    public static final void initDisplay( MIDlet midlet ) {
        Display.getDisplay( midlet );
    }


    /**
     * Listed codes are mapped by hand and bypass the device; every other code, including digits
     * not listed, falls to the canvas's getGameAction, so its result depends on the device. A
     * return of 0 means no action.
     */
    public static final int mapKeyCode( Canvas canvas, int keyCode ) {

        int result   = 0;

        // Map device key codes to game actions:
        switch ( keyCode ) {

            case -10:
            case -5:
                return Canvas.FIRE;

            // Soft keys and corner digits have no action:
            case -7:
            case -6:
            case '1':
            case '3':
            case '7':
            case '9':
                return 0;

            case -4:
                return Canvas.RIGHT;

            case -3:
                return Canvas.LEFT;

            case -2:
                return Canvas.DOWN;

            case -1:
                return Canvas.UP;

            case '#':
                return Canvas.GAME_D;

            case '*':
                return Canvas.GAME_C;

            default:
                result   = canvas.getGameAction( keyCode );
                break;
        }
        return result;
    }
}
