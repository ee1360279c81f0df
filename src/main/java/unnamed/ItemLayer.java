package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One-time map object layer that sends its items when triggered.
 */
public class ItemLayer extends ActiveObject implements EventListener
{
    public Cell[]            items;
    public int               value;
    public int               key;

    
    /**
     * Full ItemLayer constructor.
     *
     * @param id     Type code for this object.
     * @param stream Loading input stream.
     * @param world  Map object session.
     */
    public ItemLayer( int id, DataInputStream stream, GameWorld world )
            throws IOException {
        super( id, stream, world );

        // The read order must match save: value as a short, key as a byte, then the item count as
        // a byte and the cells.
        this.value       = stream.readShort();
        this.key         = stream.readByte();

        // The count is a signed byte, and save writes the length as a byte, so item lists must
        // stay at 127 or fewer to load back.
        final byte size      = stream.readByte();
        this.items        = new Cell[ size ];
        
        for (int i = 0; i < size; ++i ) {
            items[ i ]    = new Cell( stream );
        }
    }


    /**
     * Saves control lists and properties to output stream.
     *
     * @param  stream        Saving output stream.
     */
    public void save( DataOutputStream stream )
            throws IOException {

        // Save properties:
        super.save( stream );

        stream.writeShort( value );
        stream.writeByte( key );

        final int size = items.length;
        stream.writeByte( size );

        for (int i = 0; i < size; ++i ) {
            items[ i ].writeTo( stream );
        }
    }


    /**
     * Updates this object; once triggered, sends its items and removes itself.
     */
    public Bounds update()
            throws Exception {

        // onEvent sets state 1. The items are sent once here, then state 4 and removal keep them
        // from being sent again.
        if ( 1 == state ) {

            // Send all event messages.
            map.sendMessages( items );
            state         = 4;

            // Remove this "one-time" layer.
            removeFromTiles();
            map.removeObject( this );
        }            
        return null;
    }


    /**
     * Returns true: stepping on this object fires onEvent.
     */
    public final boolean isTrigger() {
        return true;
    }


    public void onEvent( StatefulObject event ) {

        // Only type 0 events count. Null and other types are ignored.
        if ( null != event && 0 == event.type ) {

            // In state 0 any type 0 event triggers. State 3 needs one of the conditions below.
            // Other states ignore events.
            if ( 0 == state ) {
                state         = 1;
                return;
            }

            if ( 3 == state ) {
                // Type 0 events are taken to be a PlayerActor, so any other class throws
                // ClassCastException here.
                PlayerActor player        = ( PlayerActor )event;

                // Value -1: trigger unconditionally.
                if ( -1 == this.value ) {
                    state         = 1;
                    return;
                }
                // Value 20: trigger if key is ready.
                if ( 20 == this.value ) {

                    if ( player.hasReady( this.key ) ) {
                        state         = 1;
                        return;
                    }
                }
                // Otherwise: trigger if the selected unit has the key code.
                else {
                    Actor unit           = player.getSelected();

                    if ( null != unit && this.key == unit.getCode() ) {
                        state         = 1;
                    }
                }
            }
        }
    }
}
