/*
 * Map object placed through the map's layer at its own index. moveTo first releases any current
 * layer slot and tile placement, then claims the target; if setLayer refuses, it logs and returns
 * false. It never reports itself active.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class LayerObject extends MapObject {

    public LayerObject(int type, DataInputStream in, GameWorld world) throws IOException {
        super(type, in, world);
    }

    public final boolean moveTo(int c, int r) {
        // (Re-)enter layer.
        if (null != tiles[0]) {
            map.clearLayer(this, tiles[0].column, tiles[0].row, index);
            removeFromTiles();
        }
        if (map.setLayer(this, c, r, index)) {
            placeAt(c, r);
            return true;
        }
        System.out.println(new StringBuffer().append("Failed setting layer: [").append(c).append(',').append(r).append(',').append(index).append("] for ").append(toString()).toString());
        return false;
    }

    public final boolean isActive() {
        return false;
    }
}
