package unnamed;

import iso.DaVinciMidlet;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the packaged MIDlet in MicroEmulator, as the README does, with the
 * system class loader so that the tests see the game's own classes.
 */
public final class Host {
    public static DaVinciMidlet midlet;
    public static GameCanvas canvas;
    private static final Image screen = null;

    private Host() {
    }

    public static synchronized DaVinciMidlet start() throws Exception {
        if (null == midlet) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--device", "org/microemu/device/default/davinci.xml",
                "iso.DaVinciMidlet", "--propertiesjad", "target/davinci.jad"});
            midlet = (DaVinciMidlet) MIDletBridge.getCurrentMIDlet();
            canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        }
        return midlet;
    }

    /** Paints the canvas into an image, as the host's display does. */
    public static Image paint() {
        Image image = Image.createImage(176, 204);
        canvas.paint(image.getGraphics());
        return image;
    }

    public static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
