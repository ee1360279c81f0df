package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A mover repeating a stored sequence of moves while active; type 10 objects
 * (roamers) are started by the alarm.
 */
public class SequenceMover extends MovingActor
{
    public boolean       active;
    private final byte[] moves;
    private int          next;


    public SequenceMover( int type, DataInputStream stream, GameWorld world )
            throws IOException {
        super( type, stream, world );
        // The count is read back as a signed byte, so only sequences of 0 to 127 moves load back
        // at the length they were saved with.
        this.moves = new byte[ stream.readByte() ];
        stream.readFully( moves );
        this.active = stream.readBoolean();
        // The position in the sequence is not saved, so a loaded mover starts again from the first
        // move.
        this.next = 0;
    }


    public void save( DataOutputStream stream ) throws IOException {
        super.save( stream );
        stream.writeByte( moves.length );
        stream.write( moves );
        stream.writeBoolean( active );
    }


    /**
     * Queues the next move of the sequence.
     */
    public final void think() {
        // The length check keeps an empty sequence from indexing or taking a modulo of zero; with
        // three moves next cycles 0, 1, 2, 0.
        if ( active && 0 < moves.length ) {
            setQueuedMove( moves[ next ] );
            next = ( next + 1 ) % moves.length;
        }
    }


    /**
     * Sets this mover going.
     */
    public final void activate() {
        active = true;
    }


    public boolean isTrigger() {
        return false;
    }
}
