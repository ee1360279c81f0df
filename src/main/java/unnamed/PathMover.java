package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The partner: follows the player along the tiles the player left.
 */
public final class PathMover extends StatefulObject
{
    /** The side this character stands for. */
    public int          side;
    /** Index of the level's spawn point to start from. */
    public int          spawnIndex;
    /** Waypoints still to reach, oldest first. */
    private final Vector path;


    public PathMover( int type, DataInputStream stream, GameWorld world )
            throws IOException {
        super( type, stream, world );
        this.side = stream.readByte();
        this.spawnIndex = stream.readByte();
        // The path is not saved, so a loaded partner always starts with no waypoints.
        this.path = new Vector( 8 );
    }


    public final void save( DataOutputStream stream ) throws IOException {
        // The state is reset to 0 before writing, so a saved partner always reloads in state 0.
        this.state = 0;
        super.save( stream );
        stream.writeByte( side );
        stream.writeByte( spawnIndex );
    }


    public final int getSide() {
        return side;
    }


    public final void addWaypoint( Snapshot point ) {
        path.addElement( point );
    }


    /** @return The number of waypoints not reached yet. */
    public final int pathLength() {
        return path.size();
    }


    /**
     * Queues the step towards the next waypoint; waits while its tile is taken.
     */
    public final void think() {
        // The loop only drops waypoints already reached. It returns after handling the first
        // waypoint not yet reached.
        while ( 0 < path.size() && null != tiles[ 0 ] ) {
            final Snapshot next = ( Snapshot )path.firstElement();
            final int dx = next.x - tiles[ 0 ].column;
            final int dy = next.y - tiles[ 0 ].row;

            if ( 0 == dx && 0 == dy ) {
                path.removeElementAt( 0 );
                continue;
            }
            // A blocked adjacent tile makes the partner wait. A waypoint more than one tile away
            // is stepped towards anyway. The x offset is handled before y: 1 for +x, 3 for -x, 2
            // for +y, 0 for -y.
            if ( ! map.isBlocked( next.x, next.y, index ) || 1 < Math.abs( dx ) + Math.abs( dy ) ) {
                if ( 0 != dx ) {
                    setQueuedMove( 0 < dx ? 1 : 3 );
                } else {
                    setQueuedMove( 0 < dy ? 2 : 0 );
                }
            }
            return;
        }
    }
}
