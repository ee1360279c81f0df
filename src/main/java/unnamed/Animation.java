package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * map object that requests a repaint of its area once triggered
 */
public final class Animation extends ActiveObject implements EventListener {

    public int offsetX, offsetY;

    public int flags;

    /**
     * @param type
     *            object type
     * @param dis
     *            the stream to read from
     * @param parent
     *            the owning world
     * @throws IOException
     */
    public Animation(int type, DataInputStream dis, GameWorld parent)
            throws IOException {
        super(type, dis, parent);

        // animation data
        offsetX = dis.readShort();
        offsetY = dis.readByte();

        flags = dis.readByte();
    }

    /*
     * save with reset state followed by the animation data
     */
    public final void save(DataOutputStream dos) throws IOException {
        state = 0;

        super.save(dos);
        // save animation delta coordinates
        dos.writeShort(offsetX);
        dos.writeByte(offsetY);
        dos.writeByte(flags);
    }

    /*
     * return the area to repaint once triggered, null otherwise
     */
    public final Bounds createEffect() throws Exception {
        Bounds dr = null;
        if (1 == state && 1 >= map.partner.pathLength()) {

            // area of this object
            dr = new Bounds(tiles[0].column, tiles[0].row, xDim, yDim);

            map.pendingExit = this;

            // reset state
            state = 0;
        }

        // pass result
        return dr;
    }

    /*
     * always passable
     */
    public final boolean isPassable() {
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
