/*
 * Plays whole games through Host's key presses and events. The tests cover movement, walls, the
 * partner following, the journal, continuing from the options menu, exits saving a level, resuming
 * after a restart, the replace dialog, a chapter's results page and the last chapter's ending. The
 * shared route toLevel102 must start from a new game at level 101.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class GameTest {
    @Before
    public void started() throws Exception {
        Host.start();
    }

    /**
     * A level counts as started once the world has that level index, its state is 7 and the map is
     * visible.
     */
    private static void waitForLevel(final int level) throws Exception {
        Host.waitFor("level " + level, new Host.Condition() {
            public boolean holds() throws Exception {
                return level == Host.world().levelIndex && 7 == Host.worldState() && Host.map().visible;
            }
        });
    }

    /** From the start of level 101 through the left gate to the exit to 102. */
    static void toLevel102() throws Exception {
        // Repeats the key route of DangerTest's withTheKey and throughTheLeftGate, then goes on to
        // the exit to level 102.
        Host.go(1, 2);
        Host.dismiss();
        Host.go(2, 2);
        Host.go(1, 2);
        Host.dismiss();
        Host.go(3, 2);
        Host.go(0, 4);
        Host.go(0, 2);
        Host.dismiss();
        Host.go(1, 7);
        Host.go(0, 5);
        Host.go(1, 2);
        waitForLevel(102);
    }

    @Test
    public void playerMovesIsBlockedByWallsAndThePartnerFollows() throws Exception {
        GameWorld world = Host.newGame(1);
        assertEquals(101, world.levelIndex);
        assertEquals("Level 1-1", world.getLevelText());
        assertEquals(2, Host.x());
        assertEquals(9, Host.y());
        final IsoMapScreen map = Host.map();
        // The map's private originY is its top plus half its height.
        assertEquals("the map is centred on its screen", map.y + (map.height >> 1), ((Integer) Host.field(map, "originY")).intValue());
        // 9 opens the journal before any note is found, and closes it
        final Container journal = (Container) Host.field(map, "dialogPanel");
        Host.key('9');
        Host.waitFor("the journal", new Host.Condition() {
            public boolean holds() throws Exception {
                return journal.active;
            }
        });
        Host.key('9');
        Host.waitFor("play", new Host.Condition() {
            public boolean holds() throws Exception {
                return !journal.active && map.visible;
            }
        });
        assertEquals(Host.PLAY, Host.state());
        // Two presses of '4' take the player from row 9 to row 7.
        Host.go(0, 2);
        assertEquals(7, Host.y());
        Host.waitFor("the partner", new Host.Condition() {
            public boolean holds() throws Exception {
                // The partner has caught up when it is on row 8, one row behind the player, with
                // an empty path.
                return 8 == Host.world().partner.tiles[0].row && 0 == Host.world().partner.pathLength();
            }
        });
        Host.go(0, 1);
        assertEquals("the wall at 2,6 blocks", 7, Host.y());
        // 5 walks two steps; the border wall stops the second
        Host.go(3, 1);
        // FIRE is the key code for 5. The walk is over when the player's state is back to 0 in
        // column 1.
        Host.key(Host.FIRE);
        Host.waitFor("the walk", new Host.Condition() {
            public boolean holds() throws Exception {
                return 0 == Host.world().player.state && 1 == Host.x();
            }
        });
        // * goes to the options menu, Continue comes back to the same tile
        Host.key('*');
        Host.waitForState(Host.OPTIONS);
        // Resuming goes through the level intro again, so startPlay waits for it and presses 5.
        Host.post(Host.GAME_RESUME);
        Host.startPlay(101);
        assertEquals(1, Host.x());
        assertEquals(7, Host.y());
    }

    @Test
    public void exitSavesTheLevelAndComingBackFindsItAsLeft() throws Exception {
        Host.newGame(1);
        toLevel102();
        assertTrue(Host.save().hasSave);
        Host.go(3, 2);
        Host.go(2, 2);
        waitForLevel(101);
        assertEquals(9, Host.x());
        assertEquals(2, Host.y());
        GameWorld world = Host.world();
        // On return, the left gate's layer-1 state is still 3, its layer-2 leaf and the key at
        // 4,10 are still absent.
        assertEquals("the left gate stays open", 3, world.getLayer(3, 6, 1).state);
        assertNull("its leaf stays gone", world.getLayer(3, 6, 2));
        assertNull("the key stays taken", world.getLayer(4, 10, 1));
    }

    @Test
    public void continueAfterARestartResumesTheSavedLevel() throws Exception {
        Host.newGame(1);
        toLevel102();
        // a restarted MIDlet has no scene and finds the save in the record store
        Host.event(Host.OPTIONS_MENU, Host.OPTIONS);
        // Clearing the scene makes the MIDlet look freshly started, so resume must find the save
        // in the record store.
        Host.set(Host.midlet, "scene", null);
        Host.save().resume();
        assertTrue(Host.save().hasSave);
        Host.post(Host.GAME_RESUME);
        Host.startPlay(102);
    }

    @Test
    public void newGameAsksBeforeReplacingTheGameInProgress() throws Exception {
        Host.newGame(1);
        Host.go(0, 1);
        Host.event(Host.OPTIONS_MENU, Host.OPTIONS);
        Host.post(Host.PLAY_GAME);
        Host.waitForState(Host.REPLACE_DIALOG);
        // The right soft key declines the replacement, so the player is still on row 8.
        Host.key(Host.SOFT_RIGHT);
        Host.waitForState(Host.OPTIONS);
        assertEquals(8, Host.y());
        Host.post(Host.PLAY_GAME);
        // The pause gives the replace dialog time to open before the left soft key accepts it. The
        // new game then starts the player on row 9 and clears the save.
        Thread.sleep(300);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor("a new game", new Host.Condition() {
            public boolean holds() throws Exception {
                return null != Host.world() && null != Host.world().player && 9 == Host.y();
            }
        });
        assertFalse(Host.save().hasSave);
    }

    @Test
    public void chapterEndShowsTheTimeThenTheNextChapter() throws Exception {
        Host.newGame(1);
        toLevel102();
        Host.go(1, 3);
        Host.go(0, 2);
        Host.waitFor("the barrier to go", new Host.Condition() {
            public boolean holds() throws Exception {
                // The barrier is gone once the layer-2 entry at 3,3 is empty.
                return null == Host.world().getLayer(3, 3, 2);
            }
        });
        Host.go(0, 3);
        Host.go(1, 2);
        Host.waitForState(Host.RESULTS);
        // The left soft key leaves the results page for chapter 2, which starts at level 201.
        Host.key(Host.SOFT_LEFT);
        Host.waitFor("chapter 2", new Host.Condition() {
            public boolean holds() throws Exception {
                return null != Host.world() && 201 == Host.world().levelIndex
                    && null != Host.world().player;
            }
        });
    }

    @Test
    public void lastChapterEndShowsTheEndingPage() throws Exception {
        // Chapter 5 starts at level 501. Two presses of '4' and three of '2' reach the ending, and
        // the save is dropped.
        Host.newGame(5);
        Host.go(0, 2);
        Host.go(1, 3);
        Host.waitForState(Host.GAME_OVER);
        assertFalse(Host.save().hasSave);
    }
}
