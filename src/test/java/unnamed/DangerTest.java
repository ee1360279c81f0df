/*
 * Plays level 101 through Host's key presses to test its hazards: a trap that costs a life unless
 * the bonus life is held, a guard's view that raises the alarm and starts the roamer, a draught
 * that removes the guard, and a spawner that leaves and returns. The route helpers must run in
 * order, because each starts where the one before it left the player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class DangerTest {
    private GameWorld world;

    @Before
    public void started() throws Exception {
        Host.start();
    }

    /** A new game in level 101 with the key picked up, at 4,10. */
    private void withTheKey() throws Exception {
        // Chapter 1 starts at level 101, since Host.newGame starts level chapter * 100 + 1.
        world = Host.newGame(1);
        Host.go(1, 2);
        Host.dismiss();
        Host.go(2, 2);
        Host.go(1, 2);
        Host.dismiss();
    }

    /** From 4,10 through the left gate to 3,5, facing up the map. */
    private void throughTheLeftGate() throws Exception {
        Host.go(3, 2);
        Host.go(0, 4);
        Host.go(0, 2);
        Host.dismiss();
    }

    /**
     * Each call starts a new game through withTheKey, so the lives count is back at three before
     * every trap. The trap's message is left unread for the caller to check and dismiss.
     */
    private void intoTheTrap() throws Exception {
        withTheKey();
        throughTheLeftGate();
        Host.go(0, 2);
        Host.go(3, 2);
        Host.waitFor("the trap's message", new Host.Condition() {
            public boolean holds() throws Exception {
                return 0 < MessageQueueScreen.queueSize();
            }
        });
    }

    private void restarted(final int lives) throws Exception {
        Host.dismiss();
        // The restart is done once the player is back on row 9 and the world state is 7, which is
        // the value Host.startPlay waits for as play.
        Host.waitFor("the level's start", new Host.Condition() {
            public boolean holds() throws Exception {
                return null != Host.world().player && null != Host.world().player.tiles[0]
                    && 9 == Host.y() && 7 == Host.worldState();
            }
        });
        assertEquals(lives, Host.save().lives);
        // The key's layer-1 entry at 4,10 is restored as type 5, even though withTheKey had picked
        // it up.
        assertEquals("the key is back", 5, Host.world().getLayer(4, 10, 1).type);
    }

    @Test
    public void trapCostsALifeButNotWhileTheExtraLifeIsHeld() throws Exception {
        intoTheTrap();
        assertEquals("Leonardo fell into a trap!", ((Cell[]) queue().firstElement())[0].getLabel(world));
        restarted(2);

        intoTheTrap();
        // With the bonus life held, the trap leaves the lives count at three, and the bonus is
        // used up instead.
        world.addBonusLife();
        restarted(3);
        assertFalse(Host.world().bonusLife);

        // with no lives left the chapter starts again with three
        intoTheTrap();
        // Only one life is left when this trap's restart comes, so the restart must begin the
        // chapter again.
        Host.save().lives = 1;
        restarted(3);
    }

    /**
     * The message queue is a private static field, so it is read with a null owner.
     */
    private static java.util.Vector queue() throws Exception {
        java.lang.reflect.Field f = MessageQueueScreen.class.getDeclaredField("queue");
        f.setAccessible(true);
        return (java.util.Vector) f.get(null);
    }

    /**
     * Returns the first non-null entry of the world's private objects array with the given type,
     * or null if there is none. Removed objects are therefore seen as null.
     */
    private ActiveObject object(int type) throws Exception {
        ActiveObject[] objects = (ActiveObject[]) Host.field(Host.world(), "objects");
        for (int i = 0; i < objects.length; i++) {
            if (null != objects[i] && type == objects[i].type) {
                return objects[i];
            }
        }
        return null;
    }

    @Test
    public void guardsViewRaisesTheAlarm() throws Exception {
        withTheKey();
        throughTheLeftGate();
        final SequenceMover roamer = (SequenceMover) object(10);
        // The roamer is the level's type 10 object, and it stands still until the alarm starts it.
        assertFalse(roamer.active);
        Host.go(1, 3);
        Host.go(0, 2);
        assertEquals("in the guard's view", 4, Host.y());
        Host.waitFor("the alarm", new Host.Condition() {
            public boolean holds() throws Exception {
                // The alarm has gone off once the type 7 object reaches state 5 and the roamer has
                // been activated.
                return 5 == object(7).state && roamer.active;
            }
        });
        // Reads the map's cursor panel and then its private blinking flag, using Host.field twice.
        assertTrue(((Boolean) Host.field(Host.field(Host.map(), "cursorPanel"), "blinking")).booleanValue());
        Host.waitFor("the roamer to move", new Host.Condition() {
            public boolean holds() throws Exception {
                // The roamer has moved once it leaves column 1.
                return 1 != roamer.tiles[0].column;
            }
        });
    }

    @Test
    public void draughtPutsTheGuardAway() throws Exception {
        withTheKey();
        Host.go(0, 2);
        Host.go(1, 6);
        Host.dismiss();
        Host.go(0, 2);
        Host.go(3, 7);
        Host.go(0, 2);
        Host.go(0, 2);
        Host.dismiss();
        Host.go(0, 2);
        Host.go(1, 2);
        assertEquals(4, Host.x());
        assertEquals(3, Host.y());
        // At 4,3 the selected item must have code 9, which is what the next press uses.
        assertEquals(9, world.player.getSelected().getCode());
        Host.go(1, 1);
        Host.waitFor("the guard to go", new Host.Condition() {
            public boolean holds() throws Exception {
                // Both the type 7 object and the layer-2 entry at 5,3 must be gone.
                return null == object(7) && null == world.getLayer(5, 3, 2);
            }
        });
        assertNull("the draught is spent", world.player.getSelected());
    }

    @Test
    public void timedSpawnerLeavesAndComesBack() throws Exception {
        world = Host.newGame(1);
        final ActiveObject spawner = object(12);
        Host.waitFor("the spawner to leave", new Host.Condition() {
            public boolean holds() throws Exception {
                // The spawner has left the map when it has no tile. It is back when it is again on
                // a tile, in column 7.
                return null == spawner.tiles[0];
            }
        });
        Host.waitFor("the spawner to come back", new Host.Condition() {
            public boolean holds() throws Exception {
                return null != spawner.tiles[0] && 7 == spawner.tiles[0].column;
            }
        });
    }
}
