package unnamed;

import iso.DaVinciMidlet;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the packaged MIDlet in MicroEmulator with the JAD's properties and the
 * device the README starts, with the system class loader so that the tests see
 * the game's own classes; then drives it with the phone's key codes.
 */
public final class Host {
    // DaVinciMidlet states and events
    static final int OPTIONS = 0, PLAY = 1, RESULTS = 2, INFO = 3, ABOUT = 5, SPLASH = 9,
        TITLE = 10, GAME_OVER = 11, EXIT_DIALOG = 12, REPLACE_DIALOG = 13, STORAGE_ERROR = 14,
        ERROR = 15;
    static final int PLAY_GAME = 1001, GAME_RESUME = 1002, MUSIC_ON = 1003, MUSIC_OFF = 1004,
        SFX_OFF = 1006, INFO_MENU = 1007, OPTIONS_MENU = 1020, MENU_ABOUT = 1031, EXIT_YES = 1011;
    // the device's key codes
    static final int SOFT_LEFT = -21, SOFT_RIGHT = -22, FIRE = 53;
    static final int[] DIRECTION_KEYS = {'4', '2', '6', '8'};

    static DaVinciMidlet midlet;
    static GameCanvas canvas;
    static final Vector startStates = new Vector();

    private Host() {
    }

    /** Starts the MIDlet once, and waits for the options menu, noting the states passed. */
    static synchronized DaVinciMidlet start() throws Exception {
        // Synchronised so the MIDlet is started only once; later calls return the running one.
        if (null == midlet) {
            // The memory record store means each run starts with no saved game.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--device", "org/microemu/device/default/davinci.xml",
                "iso.DaVinciMidlet", "--propertiesjad", "target/davinci.jad"});
            midlet = (DaVinciMidlet) MIDletBridge.getCurrentMIDlet();
            canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
            // the first paint starts the game thread, as the host's display does
            canvas.paint(Image.createImage(176, 204).getGraphics());
            // Waits up to 20 s for the options menu, noting each new state once in the order it
            // was seen.
            long end = System.currentTimeMillis() + 20000;
            while (OPTIONS != state() && System.currentTimeMillis() < end) {
                Integer state = new Integer(state());
                if (!startStates.contains(state)) {
                    startStates.addElement(state);
                }
                Thread.sleep(20);
            }
            // The last state is added whether or not it was seen, so the list ends with OPTIONS
            // unless start timed out.
            startStates.addElement(new Integer(state()));
        }
        return midlet;
    }

    static Object field(Object owner, String name) throws Exception {
        Class type = owner.getClass();
        // getDeclaredField sees only one class's own fields, so the search climbs the superclasses
        // until Object is passed.
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (null == type) {
                    throw e;
                }
            }
        }
    }

    static void set(Object owner, String name, Object value) throws Exception {
        // Unlike field, this looks only at the object's own class.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    static int state() throws Exception {
        return ((Integer) field(midlet, "state")).intValue();
    }

    static GameSave save() {
        return (GameSave) GameSave.registry.get(GameSave.BOXED_12);
    }

    static GameWorld world() throws Exception {
        return (GameWorld) field(midlet, "scene");
    }

    static int worldState() throws Exception {
        return ((Integer) field(world(), "state")).intValue();
    }

    /** The map screen on the canvas, null while there is none. */
    static IsoMapScreen map() throws Exception {
        Vector items = (Vector) field(canvas, "items");
        for (int i = 0; i < items.size(); i++) {
            Vector children = ((Container) items.elementAt(i)).children;
            // The map screen is the first child of one of the canvas's containers.
            if (0 < children.size() && children.elementAt(0) instanceof IsoMapScreen) {
                return (IsoMapScreen) children.elementAt(0);
            }
        }
        return null;
    }

    /** Waits up to 10 s for the condition. */
    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                GameWorld world = world();
                // The message adds the level and position once the player is placed, and the world
                // and map states when there is a world.
                throw new AssertionError("timed out waiting for " + what + " in state " + state()
                    + (null == world || null == world.player || null == world.player.tiles[0] ? ""
                    : " at level " + world.levelIndex + ' ' + x() + ',' + y())
                    + (null == world ? "" : " world " + worldState() + " map " + (null == map() ? "-" : field(map(), "state") + " " + map().menu.finished + " " + field(map().menu, "step"))));
            }
            Thread.sleep(20);
        }
    }

    /** A condition on parts the game thread is still building does not hold yet. */
    private static boolean holds(Condition condition) throws Exception {
        try {
            return condition.holds();
        } catch (NullPointerException building) {
            return false;
        }
    }

    static void waitForState(final int expected) throws Exception {
        waitFor("state " + expected, new Condition() {
            public boolean holds() throws Exception {
                return expected == state();
            }
        });
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Posts an event as a widget does. Widgets post from the game thread, between state
     * updates; the test thread holds the MIDlet's lock that DaVinciMidlet.updateState takes.
     */
    static void post(int id) {
        synchronized (midlet) {
            midlet.handleEvent(id, null);
        }
    }

    /** Posts an event, and waits for the state it asks for. */
    static void event(int id, final int expected) throws Exception {
        post(id);
        waitFor("state " + expected, new Condition() {
            public boolean holds() throws Exception {
                // The state must be reached and stateChanged cleared, meaning the MIDlet has taken
                // the change up.
                return expected == state() && !((Boolean) field(midlet, "stateChanged")).booleanValue();
            }
        });
        Thread.sleep(100);
    }

    /** Presses and releases a key. */
    static void key(int code) throws Exception {
        // The key is held for 30 ms and followed by 120 ms, giving the game thread time to see
        // both the press and the release.
        canvas.keyPressed(code);
        Thread.sleep(30);
        canvas.keyReleased(code);
        Thread.sleep(120);
    }

    /** Starts a new game in the chapter and waits for play after its intro. */
    static GameWorld newGame(int chapter) throws Exception {
        event(OPTIONS_MENU, OPTIONS);
        // The chapter is chosen before PLAY_GAME, which starts it.
        save().setChapterFile(chapter);
        post(PLAY_GAME);
        Thread.sleep(300);
        // With a game in progress PLAY_GAME opens the replace dialog, and EXIT_YES accepts it.
        if (REPLACE_DIALOG == state()) {
            event(EXIT_YES, PLAY);
        }
        // A chapter's first level is chapter * 100 + 1, so chapter 2 starts at 201.
        return startPlay(chapter * 100 + 1);
    }

    /** Waits for the loaded intro of the level, then starts play with 5. */
    static GameWorld startPlay(final int level) throws Exception {
        waitFor("the intro", new Condition() {
            public boolean holds() throws Exception {
                IsoMapScreen map = map();
                // The intro is ready when the level's player and map exist and its menu has
                // finished at step 5.
                return null != world() && level == world().levelIndex && null != world().player
                    && null != map && null != map.menu && map.menu.finished
                    && 5 == ((Integer) field(map.menu, "step")).intValue();
            }
        });
        // FIRE is key code 53, the 5 key.
        key(FIRE);
        waitFor("play", new Condition() {
            public boolean holds() throws Exception {
                return 7 == worldState() && map().visible;
            }
        });
        return world();
    }

    static int x() throws Exception {
        return world().player.tiles[0].column;
    }

    static int y() throws Exception {
        return world().player.tiles[0].row;
    }

    /** Presses a direction key the times given (a turn takes a press), waiting for each move. */
    static void go(int direction, int presses) throws Exception {
        for (int i = 0; i < presses; i++) {
            // Direction 0 to 3 picks the keys 4, 2, 6 and 8.
            key(DIRECTION_KEYS[direction]);
            waitFor("the move", new Condition() {
                public boolean holds() throws Exception {
                    // done once the move is taken, or when it left the level
                    return null == world() || null == world().player || -1 == world().player.queuedMove;
                }
            });
            Thread.sleep(60);
        }
    }

    /** Dismisses the shown messages with 5, one press each. */
    static void dismiss() throws Exception {
        waitFor("a message", new Condition() {
            public boolean holds() throws Exception {
                return 0 < MessageQueueScreen.queueSize();
            }
        });
        while (0 < MessageQueueScreen.queueSize()) {
            final Object screen = field(map(), "messageScreen");
            waitFor("the message panel", new Condition() {
                public boolean holds() throws Exception {
                    return 0 == MessageQueueScreen.queueSize()
                        || 2 > ((Integer) field(screen, "currentIndex")).intValue();
                }
            });
            // FIRE is pressed only while messages remain, so no extra press reaches play after the
            // last one.
            if (0 < MessageQueueScreen.queueSize()) {
                key(FIRE);
            }
        }
        waitFor("play", new Condition() {
            public boolean holds() throws Exception {
                return 7 == worldState();
            }
        });
    }

    /** The text lines of the lists on a screen, joined. */
    static String text(Container screen) {
        String text = "";
        for (int i = 0; i < screen.children.size(); i++) {
            if (screen.children.elementAt(i) instanceof SelectList) {
                Vector lines = ((SelectList) screen.children.elementAt(i)).items;
                for (int j = 0; j < lines.size(); j++) {
                    // Every line is followed by a space, so the result ends with one.
                    text += ((TextEntry) lines.elementAt(j)).text + ' ';
                }
            }
        }
        return text;
    }

    /** The item codes a list of the player holds. */
    static String codes(Vector items) {
        StringBuffer codes = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            codes.append(((Actor) items.elementAt(i)).getCode()).append(' ');
        }
        // trim drops the space after the last code.
        return codes.toString().trim();
    }
}
