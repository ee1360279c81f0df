/*
 * Pushes a container whose collectDirty throws onto the canvas, so the failure happens while the
 * canvas updates. The tests then check which page DaVinciMidlet shows: a storage failure gets the
 * storage page and the saved game is dropped, while any other failure gets a page naming its
 * class. After each test, the left soft key returns to the options menu and the MIDlet's
 * exceptionName is cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A failure thrown while the canvas updates reaches DaVinciMidlet.run, which shows its page.
 */
public class ErrorTest {
    @Before
    public void playing() throws Exception {
        Host.start();
        Host.newGame(1);
    }

    @After
    public void backToTheMenu() throws Exception {
        Host.key(Host.SOFT_LEFT);
        Host.waitForState(Host.OPTIONS);
        // the failed session disables New game; later tests start afresh
        Host.set(Host.midlet, "exceptionName", null);
    }

    /**
     * The container is added at index 0 of the canvas items. setActive is emptied so that only
     * collectDirty has any effect.
     */
    private static void failWith(final Exception failure) {
        Host.canvas.addItem(0, new Container(Host.canvas) {
            public Bounds collectDirty() throws Exception {
                throw failure;
            }

            public void setActive(boolean active) {
            }
        });
    }

    /**
     * Takes the last canvas item to be the error page. Host.text joins its list lines, each
     * followed by a space.
     */
    private static String page() throws Exception {
        Vector items = (Vector) Host.field(Host.canvas, "items");
        return Host.text((Container) items.lastElement());
    }

    @Test
    public void storageFailureShowsItsPageAndDropsTheSavedGame() throws Exception {
        // A save is written first, so that dropping it on the storage failure can be observed.
        Host.save().saveGameData(new byte[] {1, 2, 3}, false);
        assertTrue(Host.save().hasSave);
        failWith(new RecordStoreException("full"));
        Host.waitFor("the storage page", new Host.Condition() {
            public boolean holds() throws Exception {
                // The page may appear before it has text, so the test also waits for a non-empty
                // page.
                return Host.STORAGE_ERROR == Host.state() && 0 < page().length();
            }
        });
        assertTrue(page(), page().startsWith("The phone's storage failed."));
        Host.waitFor("the saved game dropped", new Host.Condition() {
            public boolean holds() throws Exception {
                return !Host.save().hasSave && null == Host.world();
            }
        });
    }

    @Test
    public void otherFailureShowsItsClassName() throws Exception {
        failWith(new IllegalStateException("broken"));
        Host.waitFor("the error page", new Host.Condition() {
            public boolean holds() throws Exception {
                return Host.ERROR == Host.state() && 0 < page().length();
            }
        });
        // The trailing space comes from Host.text.
        assertEquals("Error: java.lang.IllegalStateException ", page());
    }
}
