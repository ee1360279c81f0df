package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * level exit: once the player stands on it and the partner has caught up,
 * the world saves the level and loads the target level
 */
public final class LevelExit extends ActiveObject implements EventListener {

    public int targetLevel, playerSpawn;

    public int partnerSpawn;

    /**
     * @param type
     *            object type
     * @param dis
     *            the stream to read from
     * @param parent
     *            the owning world
     * @throws IOException
     */
    public LevelExit(int type, DataInputStream dis, GameWorld parent)
            throws IOException {
        super(type, dis, parent);

        // target level and spawn points
        targetLevel = dis.readShort();
        // The target is a short and the spawns are bytes. save writes them in the same order.
        playerSpawn = dis.readByte();

        partnerSpawn = dis.readByte();
    }

    /*
     * save with reset state followed by the exit data
     */
    public final void save(DataOutputStream dos) throws IOException {
        // State is reset before writing, so a loaded exit never starts out triggered.
        state = 0;

        super.save(dos);
        // save target level and spawn points
        dos.writeShort(targetLevel);
        dos.writeByte(playerSpawn);
        dos.writeByte(partnerSpawn);
    }

    /*
     * return the area to repaint once triggered, null otherwise
     */
    public final Bounds update() throws Exception {
        Bounds dr = null;
        // The exit waits until the partner's path is 1 step or less. Until then state stays 1 and
        // the check repeats on each update.
        if (1 == state && 1 >= map.partner.pathLength()) {

            // area of this object
            dr = new Bounds(tiles[0].column, tiles[0].row, xDim, yDim);

            // The world performs the level change through pendingExit. This object only flags it.
            map.pendingExit = this;

            // reset state
            state = 0;
        }

        // pass result
        return dr;
    }

    /*
     * always a trigger
     */
    public final boolean isTrigger() {
        return true;
    }

    /*
     * trigger on objects of kind 0
     */
    public final void onEvent(StatefulObject spawn) {
        if (null == spawn)
            return;

        if (0 == spawn.type)
            state = 1;
    }
}
