package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Trap: its sprite flickers; stepping on it shows its message, vibrates
 * and costs a life.
 */
public final class Trap extends ActiveObject implements EventListener
{
    private Option                  message;
    private long                    nextRefresh;

    
    /**
     * Full Trap constructor.
     *
     * @param id     Type code for this object.
     * @param stream Loading input stream.
     * @param world  Map object session.
     */
    public Trap( int id, DataInputStream stream, GameWorld world )
            throws IOException {
        super( id, stream, world );

        // The message is read after the fields the base constructor reads, the same order save
        // writes them in.
        this.message           = new Option( stream );
        this.nextRefresh     = world.time + 200
                 + GameWorld.randomInt( 300 );
    }


    /**
     * Saves control lists and properties to output stream.
     *
     * @param  stream        Saving output stream.
     */
    public final void save( DataOutputStream stream )
            throws IOException {

        // Save properties:
        super.save( stream );

        // Written after the base fields to match the order the constructor reads them in.
        message.writeTo( stream );
    }

    
    /**
     * Updates this object and returns the area to repaint.
     */
    public final Bounds update()
            throws Exception {
        Bounds result        = null;

        // Only a trap placed on the map flickers and reports an area to repaint; otherwise update
        // returns null.
        if ( null != tiles[ 0 ] ) {

            // Flicker the sprite at random intervals:
            if ( map.time > nextRefresh ) {
                sprite.nextFrame();

                // Each flicker schedules the next one at least 200 after the current time, plus a
                // random delay from randomInt(300).
                nextRefresh      = map.time + 200
                    + GameWorld.randomInt( 300 );
            }

            result           = new Bounds( tiles[ 0 ].column, tiles[ 0 ].row,
                xDim, yDim
            );
        }

        // Triggered: show the message.
        if ( 2 == state ) {

            map.vibrateBriefly();
            map.sendMessage( message );

            state            = 3;
        }

        // Message shown: lose the level and go idle.
        else if ( 3 == state ) {
            map.loseLevel();
            // State 0 leaves the trap idle until it is stepped on again.
            state            = 0;
        }
        return result;
    }


    /**
     * Returns true: stepping on this object fires onEvent.
     */
    public final boolean isTrigger() {
        return true;
    }


    /**
     * Indicates that plot was triggered.
     */
    public final void onEvent( StatefulObject event ) {

        state         = 2;
        // The message is chosen by the side, 0 or 1, of the character that stepped on it.
        message.select( event.getSide() );
    }


    /**
     * Sets position on map.
     *
     * @param tileX Map x-coordinate.
     * @param tileY Map y-coordinate.
     * @return      True if object can be set to that position.
     */
    public final boolean moveTo( int tileX, int tileY ) {

        // The old tiles are freed before the new ones are claimed, so a move onto overlapping
        // tiles does not find itself in the way. If setLayer then fails, the trap stays off its
        // old tiles as well.
        if ( null != tiles[ 0 ] ) {

            // Remove this first:
            map.clearLayer( this, tiles[ 0 ].column,
                tiles[ 0 ].row, index
            );
            removeFromTiles();
        }

        // Check for free tiles:
        if ( map.setLayer( this, tileX, tileY, index ) ) {
            placeAt( tileX, tileY );
            return true;
        }
        System.out.println( new StringBuffer().append(
            "Failed setting layer: [" ).append(
                tileX ).append( ',' ).append(
                    tileY ).append( ',' ).append(
                        index ).append( "] for " ).append(
                            toString() ).toString()
        );
        return false;
    }
}
