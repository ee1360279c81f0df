/*
 * Drives the running program through the Host helper. Each test starts from the options state that
 * the setup event leads to. The tests check that the music and sound settings are read back the
 * same by a freshly built save, that the right soft key backs out through a confirmation, and that
 * the about page shows the name and version. A chapter picked by key loads its own file, and the
 * save's level file is back to def.dat once that chapter is running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    @Before
    public void optionsMenu() throws Exception {
        Host.start();
        Host.event(Host.OPTIONS_MENU, Host.OPTIONS);
    }

    /** What a restarted MIDlet reads from the record store. */
    private static GameSave restarted() throws Exception {
        // The BOXED_12 entry is taken before the loader is built and put back right after, so
        // resume() runs with the running program's entry in place.
        Object running = GameSave.registry.get(GameSave.BOXED_12);
        GameSave save = new ResourceLoader("1.0.0", true, true, true, "res", null);
        GameSave.registry.put(GameSave.BOXED_12, running);
        save.resume();
        return save;
    }

    @Test
    public void musicAndVibrationAreKeptAcrossRestarts() throws Exception {
        Host.post(Host.MUSIC_OFF);
        Host.post(Host.SFX_OFF);
        // Each call builds a new save, so every assertion reads the stored settings rather than
        // the running save's fields.
        assertFalse(restarted().musicOn);
        assertFalse(restarted().sfxOn);
        Host.post(Host.MUSIC_ON);
        assertTrue(restarted().musicOn);
        assertFalse(restarted().sfxOn);
        Host.post(1005);
        assertTrue(restarted().sfxOn);
    }

    @Test
    public void rightSoftKeyAsksBeforeLeaving() throws Exception {
        Host.key(Host.SOFT_RIGHT);
        Host.waitForState(Host.EXIT_DIALOG);
        Host.key(Host.SOFT_RIGHT);
        Host.waitForState(Host.OPTIONS);
    }

    @Test
    public void aboutPageShowsNameAndVersionThenGoesBack() throws Exception {
        Host.event(Host.INFO_MENU, Host.INFO);
        Host.event(Host.MENU_ABOUT, Host.ABOUT);
        // The canvas keeps its lines in a private items Vector; the first one holds the about
        // text.
        String text = Host.text((Container) ((Vector) Host.field(Host.canvas, "items")).elementAt(0));
        assertTrue(text, text.startsWith("Da Vinci version 1.0.0."));
        Host.key(Host.SOFT_RIGHT);
        Host.waitForState(Host.INFO);
        Host.key(Host.SOFT_RIGHT);
        Host.waitForState(Host.OPTIONS);
    }

    @Test
    public void chapterKeyThenDigitStartsThatChapter() throws Exception {
        Host.key(Host.SOFT_LEFT);
        Host.key('3');
        Host.waitFor("the chapter file", new Host.Condition() {
            public boolean holds() throws Exception {
                return "cht3.dat".equals(Host.field(Host.save(), "levelFile"));
            }
        });
        Host.post(Host.PLAY_GAME);
        Thread.sleep(300);
        // The replace dialog appears only in some runs; when it is up after the pause, the left
        // soft key accepts it so the chapter can still load.
        if (Host.REPLACE_DIALOG == Host.state()) {
            Host.key(Host.SOFT_LEFT);
        }
        Host.waitFor("chapter 3", new Host.Condition() {
            public boolean holds() throws Exception {
                return null != Host.world() && 301 == Host.world().levelIndex;
            }
        });
        assertEquals("def.dat", Host.field(Host.save(), "levelFile"));
    }
}
