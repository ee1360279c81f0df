/*
 * Base for map objects that take part in the world's update loop: isActive is fixed to true so the
 * world keeps them in its object list, and subclasses supply update and isTrigger. save writes the
 * anchor position and core fields, and consume takes the object off the map and out of the world,
 * returning the area to repaint.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ActiveObject extends MapObject {

    public ActiveObject(int type, DataInputStream input, GameWorld game) throws IOException {
        super(type, input, game);
    }

    /**
     * Field order is column, row, type short, then the size, state, layer index and blocking
     * bytes; the world's entity reader takes the two position bytes itself before the rest is
     * read.
     */
    public void save(DataOutputStream output) throws IOException {
        if (null != this.tiles[0]) {
            output.writeByte(this.tiles[0].column);
            output.writeByte(this.tiles[0].row);
        } else {
            // An object not placed on any tile is saved at column and row -1.
            output.writeByte(-1);
            output.writeByte(-1);
        }
        output.writeShort(this.type);
        output.writeByte(this.xDim);
        output.writeByte(this.yDim);
        output.writeByte(this.state);
        output.writeByte(this.index);
        output.writeBoolean(this.isBlocking);
    }

    public abstract Bounds update() throws Exception;

    public final boolean isActive() {
        return true;
    }

    public boolean isMovingActor() {
        return false;
    }

    public abstract boolean isTrigger();

    /**
     * Frees the old tiles first so an object never occupies two places; always reports success.
     */
    public boolean setPosition(int x, int y) {
        if (null != this.tiles[0]) {
            this.removeFromTiles();
        }
        this.placeAt(x, y);
        return true;
    }

    /**
     * Needs the object to be on the map, since tiles[0] is read. The bounds are taken before
     * removal, while the anchor tile is still known.
     */
    public final Bounds consume() {
        Bounds b;

        b = new Bounds(this.tiles[0].column, this.tiles[0].row, this.xDim, this.yDim);
        // Clears only this object's own layer slot at the anchor tile, then its tile links, then
        // its slot in the world list.
        this.map.clearLayer(this, this.tiles[0].column, this.tiles[0].row, this.index);
        this.removeFromTiles();
        this.map.removeObject(this);
        return b;
    }
}
