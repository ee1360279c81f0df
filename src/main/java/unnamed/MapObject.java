package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An object placed on the map: its footprint of tiles, the layer it is drawn
 * in and whether it blocks the tiles it stands on.
 */
public abstract class MapObject
{
    /** Object type, as stored in the level data. */
    public final int     type;
    /** Footprint, xDim by yDim tiles; [0] is the anchor tile, null while off the map. */
    public final Tile[]  tiles;
    /** The owning world. */
    public final GameWorld map;
    /** Footprint size in tiles. */
    public int           xDim;
    public int           yDim;
    public int           state;
    /** Draw layer, 0 to 4. */
    public int           index;
    public boolean       isBlocking;
    /** The view IsoMapScreen draws. */
    public FrameAnimation sprite;


    /**
     * Reads the fields ActiveObject.save writes after the position and type.
     */
    public MapObject( int type, DataInputStream input, GameWorld map )
            throws IOException {
        this.type = type;
        this.map = map;
        // Same order as ActiveObject.save after its position and type.
        this.xDim = input.readByte();
        this.yDim = input.readByte();
        this.state = input.readByte();
        this.index = input.readByte();
        this.isBlocking = input.readBoolean();
        // The footprint length is fixed here. placeAt splits the index by xDim, so xDim and yDim
        // must stay as read.
        this.tiles = new Tile[ xDim * yDim ];
    }


    /**
     * Puts this object on the tiles of its footprint, anchored at x, y,
     * and in its layer of the anchor tile.
     */
    public void placeAt( int x, int y ) {
        for ( int i = 0; i < tiles.length; ++i ) {
            // Tiles fill row by row. With xDim 2, index 3 is column x + 1, row y + 1.
            tiles[ i ] = map.getCell( x + i % xDim, y + i / xDim );
            // Tiles off the map stay null, so an object can stand partly on the map.
            if ( null != tiles[ i ] ) {
                tiles[ i ].addPiece( this, isBlocking );
            }
        }
        // The layer is set only when the anchor tile exists.
        if ( null != tiles[ 0 ] ) {
            map.setLayer( this, x, y, index );
        }
    }


    /**
     * Takes this object off the tiles of its footprint.
     */
    public void removeFromTiles() {
        for ( int i = 0; i < tiles.length; ++i ) {
            if ( null != tiles[ i ] ) {
                tiles[ i ].removePiece( this, isBlocking );
            }
            // Every entry is nulled, so a null tiles[0] marks an object as off the map.
            tiles[ i ] = null;
        }
    }


    public boolean setPosition( int x, int y ) {
        // Does not leave the old tiles first. ActiveObject overrides this to do so.
        placeAt( x, y );
        return true;
    }


    /** @return Whether the world updates this object. */
    public abstract boolean isActive();


    /** @return The type as the TileCache key. */
    public final Integer getBoxedType() {
        // A new Integer on each call. It matches keys by value, not identity.
        return new Integer( type );
    }


    public String toString() {
        return "MapObject{type=" + type + ", state=" + state + ", index="
            + index + ", tile=" + tiles[ 0 ] + '}';
    }
}
