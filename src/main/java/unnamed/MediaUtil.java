/*
 * Static media helpers. detectMimeType picks an audio mime type from the leading bytes of a
 * sample. SoftKeyHandler turns the two soft commands into a simulated press and release on the
 * listener canvas. A static initializer builds the handler and empty tables on first use of the
 * class.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MediaUtil {

    // external resources

    public static boolean enabled = true;

    // Commands

    public static Command softLeftCommand = null;
    public static Command softRightCommand = null;
    // soft key codes sent by the commands
    public static int leftKey = 2, rightKey = 1;

    /**
     * Cleared after the first sendKey, so the platform property is read only once per run.
     */
    public static boolean platformCheckPending = true;

    /**
     * recognize audio raw data coding used in sample resources
     *
     * @param data
     *            the sample data containing coding header
     *
     * @return extension mime string
     */
    public static final String detectMimeType(byte[] data) {
        // RIFF container
        if (data[0] == 'R') {
            // Byte 8 is read right after the RIFF header; an 'R' file with any other byte there
            // falls through to the MIDI default.
            if (data[8] == 'W')
                return "audio/x-wav";
            else if (data[8] == 'Q')
                return "audio/vnd.qcelp";

        } else if (data[0] == 'M' && data[1] == 'T') {
            // Standard MIDI file
            return "audio/midi";

        } else if (data[0] == '#') {
            // A '#' first byte is the AMR file header.
            return "audio/amr";

        } else if (data[0] == 'M' && data[1] == 'M') {
            // chunk tag follows the header at the offset stored in byte 15
            int offset = data[15], offSpace = 16 + offset;

            // The tag position comes from byte 15. For example, data[15] = 4 puts the tag at bytes
            // 20 to 22. Bytes are signed, so a stored value above 127 gives a negative offset.
            if (data[offSpace] == 'A' && data[1 + offSpace] == 'T'
                    && data[2 + offSpace] == 'R')
                return "audio/adpmc";
            else if (data[offSpace] == 'M' && data[1 + offSpace] == 'T'
                    && data[2 + offSpace] == 'R')
                return "audio/adpmc";
            else if (data[offSpace] == 'M' && data[1 + offSpace] == 'M'
                    && data[2 + offSpace] == 'M')
                return "audio/smaf-phrase";

        } else if (data[0] == (byte) 0xFF)
            return "audio/mp3";

        // detection failed
        return "audio/midi";
    }

    /**
     * Handles the two soft commands, forwarding the command that matches softLeftCommand or
     * softRightCommand to sendKey.
     */
    private static final class SoftKeyHandler extends Canvas implements
            CommandListener {

        public static int pendingKey;

        // default listener taken
        public final synchronized void commandAction(Command c, Displayable d) {
            try {
                // Commands other than the two soft commands are ignored; exceptions are printed
                // instead of being passed back to the platform.
                if (c == softLeftCommand)
                    sendKey(leftKey);
                else if (c == softRightCommand)
                    sendKey(rightKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * simulate a soft key press and release on the listener canvas
         */
        public final void sendKey(final int key) {

            // check platform once
            if (platformCheckPending) {
                // System.getProperty is wrapped in a try so any failure leaves enabled unchanged.
                try {
                    String platform;
                    if ((platform = System.getProperty("microedition.platform")) != null) {
                        // disable on GX25 and GX15
                        if (platform.equals("GX25") || platform.equals("GX15"))
                            enabled = false;
                    }
                } catch (Throwable t) {
                    // ignore
                }
                platformCheckPending = false;
            }

            if (enabled) {
                // Stored in a static field before the press thread starts.
                pendingKey = key;
                // The press runs on its own thread, so the 200 ms hold does not block the command
                // callback.
                Runnable work = new Runnable() {
                    public final void run() {
                        // get reference from outer
                        final FullScreenCanvas ref = listener;

                        // Key 1, the default rightKey, becomes a press and release of -6. Key 2,
                        // the default leftKey, becomes -7. Any other value does nothing.
                        if (key == 1) {

                            ref.pressKey(-6);

                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            ref.releaseKey(-6);
                        } else if (key == 2) {

                            ref.pressKey(-7);

                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            ref.releaseKey(-7);
                        }
                    }
                };

                // A new thread is started for each command, so two quick commands can overlap.
                new Thread(work).start();
            }
        }

        public final void paint(Graphics g) {
        }
    }

    /**
     * These three tables and the audio vector are created empty in the static block below.
     */
    private static Hashtable tunes;
    private static Hashtable melodies;
    private static Hashtable phrases;
    private static Vector audio;

    // canvas receiving the simulated soft key presses

    public static FullScreenCanvas listener;

    static {
        new SoftKeyHandler();
        phrases = new Hashtable();
        tunes = new Hashtable();
        melodies = new Hashtable();
        audio = new Vector();
    }
}
