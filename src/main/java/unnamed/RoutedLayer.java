package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * RoutedLayer specifies a sprite and a routing record.
 */
public final class RoutedLayer extends ActiveObject implements EventListener
{
    private Option                  route;
    private long                    nextRefresh;

    
    /**
     * Full RoutedLayer constructor.
     *
     * @param id     Type code for this object.
     * @param stream Loading input stream.
     * @param world  Map object session.
     */
    public RoutedLayer( int id, DataInputStream stream, GameWorld world )
            throws IOException {
        super( id, stream, world );

        this.route           = new Option( stream );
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

        route.writeTo( stream );
    }

    
    /**
     * Updates this object and returns the area to repaint.
     */
    public final Bounds update()
            throws Exception {
        Bounds result        = null;

        if ( null != tiles[ 0 ] ) {

            // Release the sprite at random intervals:
            if ( map.time > nextRefresh ) {
                sprite.nextFrame();

                nextRefresh      = map.time + 200
                    + GameWorld.randomInt( 300 );
            }

            result           = new Bounds( tiles[ 0 ].column, tiles[ 0 ].row,
                xDim, yDim
            );
        }

        // Triggered: start the route.
        if ( 2 == state ) {

            map.vibrateBriefly();
            map.sendMessage( route );

            state            = 3;
        }

        // Route started: finish and go idle.
        else if ( 3 == state ) {
            map.loseLevel();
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
        route.select( event.getSide() );
    }


    /**
     * Sets position on map.
     *
     * @param tileX Map x-coordinate.
     * @param tileY Map y-coordinate.
     * @return      True if object can be set to that position.
     */
    public final boolean moveTo( int tileX, int tileY ) {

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
