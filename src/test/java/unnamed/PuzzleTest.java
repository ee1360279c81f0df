/*
 * Starts a new game and walks the player along a fixed route, dismissing each message, so that a
 * set of items is collected. The tests build on what that leaves: side lists 1 6 9 and 2, a queue
 * of 7 and 10, and an extra life. They then check sorting, selection, side switching, triggers,
 * gates, code entry and the journal. Private state is read by reflection, and each step that waits
 * on the game loop polls a Host.Condition instead of reading at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class PuzzleTest {
    private GameWorld world;

    /** A new game, with every item in the south of level 101 picked up. */
    @Before
    public void collectTheItems() throws Exception {
        Host.start();
        world = Host.newGame(1);
        Host.go(1, 2);
        Host.waitFor("the messages", new Host.Condition() {
            public boolean holds() throws Exception {
                return 0 < MessageQueueScreen.queueSize();
            }
        });
        // The first queued entry is an array of cells, one per message, so its length counts the
        // messages raised together on that step.
        assertEquals("two messages from the message layer", 2, ((Cell[]) queue().firstElement()).length);
        Host.dismiss();
        Host.go(2, 2);
        Host.go(1, 2);
        Host.dismiss();
        // The same move and dismiss are repeated five times; the lists asserted later depend on
        // this exact route.
        for (int i = 0; i < 5; i++) {
            Host.go(1, 1);
            Host.dismiss();
        }
        Host.go(0, 2);
        Host.dismiss();
    }

    private static Vector queue() throws Exception {
        // The field is private and static, so it is opened with setAccessible and read with a null
        // instance.
        java.lang.reflect.Field f = MessageQueueScreen.class.getDeclaredField("queue");
        f.setAccessible(true);
        return (Vector) f.get(null);
    }

    private Vector list(int side) throws Exception {
        return ((Vector[]) Host.field(world.player, "lists"))[side];
    }

    @Test
    public void itemsAreFiledBySideAndQueueAndSelectionWraps() throws Exception {
        assertEquals("1 6 9", Host.codes(list(0)));
        assertEquals("the brush goes to Salai", "2", Host.codes(list(1)));
        assertEquals("queued by code", "7 10", Host.codes(world.player.queue));
        assertTrue("the extra life is held", world.bonusLife);
        LabelWidget counter = ((InfoBar) Host.field(Host.map(), "infoMenu")).valueLabel;
        assertEquals("4", Host.field(counter, "caption"));

        // Starting from 1 in the list 1 6 9, key '1' reaches 6 and two presses of '3' reach 9.
        assertEquals(1, world.player.getSelected().getCode());
        Host.key('1');
        Host.waitFor("the cipher", selected(6));
        Host.key('3');
        Host.key('3');
        Host.waitFor("the last item", selected(9));

        // Key '7' moves to side 1, whose only item 2 becomes selected; the title changes but the
        // counter stays at 4.
        Host.key('7');
        Host.waitFor("Salai", new Host.Condition() {
            public boolean holds() throws Exception {
                return 1 == world.player.side && 2 == world.player.getSelected().getCode();
            }
        });
        assertEquals("switching is no extra life", "4", Host.field(counter, "caption"));
        assertEquals("Salai", Host.field(((InfoBar) Host.field(Host.map(), "infoMenu")).titleLabel, "caption"));
    }

    @Test
    public void countedTriggersFireForTheSelectedOrTheReadyItem() throws Exception {
        // Two calls use value 0 and two use 20, and each pair has one item that should fire and
        // one that should not.
        assertTrue("the key 1 is selected", fires(0, 1));
        assertFalse("the cipher is held but not selected", fires(0, 6));
        assertTrue("the journal note is ready", fires(20, 10));
        assertFalse("the coded note is not", fires(20, 7));
    }

    /** Whether a counted trigger made by the level factory fires when the player steps on it. */
    private boolean fires(int value, int key) throws Exception {
        // The record goes through the level factory, so the trigger is built the way a level file
        // builds one; only the value short and the byte after it change between calls.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(9);
        out.write(new byte[] {1, 1, 0, 1, 0});
        out.writeShort(value);
        out.write(new byte[] {(byte) key, 1, 2, 5, 10, 0});
        ItemLayer trigger = (ItemLayer) world.assets.createEntity(
            new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), world);
        // Stepping is simulated by calling onEvent with the player directly, and a state of 1
        // afterwards counts as having fired.
        trigger.onEvent(world.player);
        return 1 == trigger.state;
    }

    private Host.Condition selected(final int code) {
        return new Host.Condition() {
            public boolean holds() throws Exception {
                return code == world.player.getSelected().getCode();
            }
        };
    }

    @Test
    public void gatesTriggersCodeEntryAndJournal() throws Exception {
        // the left gate stays shut for the cipher, opens for the key
        Host.key('1');
        Host.waitFor("the cipher", selected(6));
        Host.go(3, 7);
        Host.go(0, 3);
        // The shut gate keeps the player at y 7; the sleep gives the game loop time to act before
        // the gate is checked still present.
        assertEquals(7, Host.y());
        Thread.sleep(300);
        assertNotNull(world.getLayer(3, 6, 2));
        // With the key selected while the player stands at the gate, the gate goes and the key
        // leaves list 0.
        Host.key('3');
        Host.waitFor("the left gate", new Host.Condition() {
            public boolean holds() throws Exception {
                return null == world.getLayer(3, 6, 2);
            }
        });
        assertEquals("the key is spent", "6 9", Host.codes(list(0)));

        // 0 with the cipher opens the code screen for the coded note; a wrong code does nothing
        Host.waitFor("the cipher", selected(6));
        Host.key('0');
        final Object codeScreen = Host.field(Host.map(), "choiceScreen");
        Host.waitFor("the code screen", new Host.Condition() {
            public boolean holds() throws Exception {
                return ((Container) codeScreen).active;
            }
        });
        // Confirming with nothing typed leaves item 7 not ready and the screen open; the pause
        // gives any wrong effect time to appear.
        Host.key(Host.SOFT_LEFT);
        Thread.sleep(200);
        assertFalse(((Actor) world.player.queue.elementAt(0)).isReady());
        assertTrue(((Container) codeScreen).active);
        // The digit presses enter the code before the second confirm; the test checks only that
        // this sequence closes the screen and readies item 7.
        for (int i = 0; i < 11; i++) {
            Host.key('2');
        }
        Host.key('6');
        for (int i = 0; i < 5; i++) {
            Host.key('8');
        }
        Host.key(Host.SOFT_LEFT);
        Host.waitFor("play", new Host.Condition() {
            public boolean holds() throws Exception {
                return !((Container) codeScreen).active && Host.map().visible;
            }
        });
        assertTrue(world.player.hasReady(7));

        // the counted trigger removes one leaf each time it is stepped on
        Host.go(2, 2);
        Host.go(1, 3);
        Host.waitFor("the first leaf", new Host.Condition() {
            public boolean holds() throws Exception {
                return null == world.getLayer(10, 6, 2);
            }
        });
        // Only the leaf at 10,6 goes on this pass; 10,5 stays until the player comes round onto
        // the trigger again.
        assertNotNull(world.getLayer(10, 5, 2));
        Host.go(1, 1);
        Host.go(2, 2);
        Host.go(3, 2);
        Host.go(0, 2);
        Host.waitFor("the second leaf", new Host.Condition() {
            public boolean holds() throws Exception {
                return null == world.getLayer(10, 5, 2);
            }
        });
        // the middle gate opens for the ready note
        Host.go(1, 2);
        Host.go(0, 2);
        Host.waitFor("the middle gate", new Host.Condition() {
            public boolean holds() throws Exception {
                return null == world.getLayer(6, 6, 2);
            }
        });
        // the trigger barrier goes when its neighbour tile is stepped on
        Host.go(1, 3);
        Host.waitFor("the barrier", new Host.Condition() {
            public boolean holds() throws Exception {
                return null == world.getLayer(8, 6, 2) && null == world.getLayer(9, 6, 2);
            }
        });

        // 9 opens the journal on the first queued note, next pages on, 9 closes it
        final Object journal = Host.field(Host.map(), "dialogPanel");
        Host.key('9');
        Host.waitFor("the journal", new Host.Condition() {
            public boolean holds() throws Exception {
                return ((Container) journal).active;
            }
        });
        assertEquals(0, ((Integer) Host.field(journal, "pageIndex")).intValue());
        // The page list sits just below the title, so its y is the panel's originY plus the shared
        // title height.
        assertEquals("the pages start under the title", ((Panel) journal).originY + MenuScreens.titleHeight,
            ((SelectList) Host.field(journal, "scrollBar")).y);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor("page 2", new Host.Condition() {
            public boolean holds() throws Exception {
                return 1 == ((Integer) Host.field(journal, "pageIndex")).intValue();
            }
        });
        Host.key('9');
        // Closing the journal must also show the map again, so both are checked in one condition.
        Host.waitFor("play", new Host.Condition() {
            public boolean holds() throws Exception {
                return !((Container) journal).active && Host.map().visible;
            }
        });
    }
}
