package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An item: lies on the map until the player steps on it, then is kept in
 * the player's lists.
 */
public final class Actor extends ActiveObject implements EventListener
{
    /** 20 and 22 are kept in the sorted queue: 20 a coded note, 22 a journal note. */
    public int  kind;
    /** Item code; its icon is frame code - 1. */
    private int code;
    /** The side that may carry it, -1 either. */
    public int  side;
    /** Raises the icon on the map, 3 pixels a step. */
    public int  stackOffset;
    /** The message shown when found; the journal page of a queued item. */
    public Cell message;


    public Actor( int type, DataInputStream input, GameWorld world )
            throws IOException {
        super( type, input, world );
        this.kind = input.readByte();
        this.code = input.readByte();
        this.side = input.readByte();
        this.stackOffset = input.readByte();
        // The kind picks the message class on load. Both classes are written by writeTo, so a kind
        // changed after loading would be read back with the wrong class.
        if ( 20 == kind || 22 == kind ) {
            this.message = new ChoiceEntry( input );
        } else {
            this.message = new ScriptLabel( input );
        }
    }


    public final void save( DataOutputStream output ) throws IOException {
        super.save( output );
        output.writeByte( kind );
        output.writeByte( code );
        output.writeByte( side );
        output.writeByte( stackOffset );
        message.writeTo( output );
    }


    public final int getCode() {
        return code;
    }


    /** @return Whether a queued item's code has been entered. */
    public final boolean isReady() {
        return message.isActive();
    }


    /**
     * Spends this item: the player no longer carries it.
     */
    public final void use() {
        map.player.removeItem( this );
    }


    /**
     * Once stepped on, hands this item to the player and leaves the map.
     */
    public final Bounds update() {
        Bounds area = null;
        // onEvent sets state 1. Resetting it before consume hands the item over once, even if
        // update runs again.
        if ( 1 == state ) {
            state = 0;
            area = consume();
            map.player.addItem( this );
        }
        return area;
    }


    public final boolean isTrigger() {
        return true;
    }


    public final void onEvent( StatefulObject sender ) {
        // Only a sender of type 0 counts, and only while this item is on the map, so consume in
        // update always has an anchor tile.
        if ( null != sender && 0 == sender.type && null != tiles[ 0 ] ) {
            state = 1;
        }
    }
}
