package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base class for stateful, animated map objects.
 */
public abstract class MovingActor extends ActiveObject
{
    /** Direction read at load time; written on save. */
    private             int         savedDirection;

    /** Current facing direction. */
    public int          direction;
    /** Whether the last move was blocked. */
    public boolean      bumped;
    /** Next update time. */
    public long         nextMoveTime;
    /** Delay between moves. */
    public int          moveDelay;
    /** Skips the destination check when set. */
    public boolean      blocked;

    /** Queued move; -1 when none. */
    public int          queuedMove;

    /** Tile where this actor was first placed. */
    public int          startX;
    /** Tile where this actor was first placed. */
    public int          startY;


    public MovingActor( int id, DataInputStream stream, GameWorld world )
            throws IOException {
        super( id, stream, world );

        this.direction     = stream.readByte();
        // The stream holds the delay in tens, so a byte of 5 gives a delay of 50. save divides by
        // 10 to write it back.
        this.moveDelay     = stream.readByte() * 10;
        this.blocked       = false;
        // The lowest possible time makes the first update run whatever map.time is.
        this.nextMoveTime  = Long.MIN_VALUE;
        // 128 lies outside 0 to 5, so the first update takes the default branch and calls
        // stopMoving.
        queuedMove         = 128;
        bumped             = false;
        startX             = -1;
        startY             = -1;
        // This is kept apart from direction so save writes the loaded facing, not the current one.
        savedDirection     = direction;
    }


    /**
     * Saves properties to output stream.
     */
    public void save( DataOutputStream stream )
            throws IOException {
        // The start tile is written, not the current tile, so a reload puts the actor back where
        // it was first placed.
        stream.writeByte( startX );
        stream.writeByte( startY );
        stream.writeShort( type );
        stream.writeByte( xDim );
        stream.writeByte( yDim );
        stream.writeByte( state );
        stream.writeByte( index );
        stream.writeBoolean( isBlocking );
        stream.writeByte( savedDirection );
        // This is integer division. A delay of 57 would save as 5 and reload as 50. Delays set by
        // the constructor are always multiples of 10.
        stream.writeByte( moveDelay / 10 );
    }


    public final Snapshot getPoint() {

        Snapshot result          = null;
        // Returns null while the actor occupies no tile.
        if ( null != tiles[ 0 ] ) {
            result = new Snapshot( tiles[ 0 ].column, tiles[ 0 ].row,
                direction
            );
        }
        return result;
    }


    /**
     * Places this object on the map.
     */
    public boolean moveTo( int tileX, int tileY ) {

        // The old position is cleared before setLayer, so the new placement is tested without the
        // actor's own cells. If setLayer fails, the actor stays off its old position.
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

            // startX stays -1 until the first successful placement, so only that placement records
            // the start tile.
            if ( -1 == startX ) {
                startX        = tiles[ 0 ].column;
                startY        = tiles[ 0 ].row;
            }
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


    /**
     * Places this actor where it is loaded, which is its start tile.
     */
    public final boolean setPosition( int tileX, int tileY ) {
        return moveTo( tileX, tileY );
    }


    public final boolean isMovingActor() {
        return true;
    }


    /**
     * Updates this actor and returns the area to repaint.
     */
    public Bounds update()
            throws Exception {

        Bounds result    = null;

        // The next deadline is counted from map.time, not from the old deadline, so a late update
        // does not cause catch-up moves.
        if ( nextMoveTime <= map.time ) {

            nextMoveTime     = map.time + moveDelay;
            think();

            // In state 2, walk continues and the queued move is not read.
            if ( 2 == state ) {
                result           = walk();

            } else {
                final int step       = queuedMove;
                // The queued move is used once. Resetting it means a direction is applied only on
                // this tick.
                queuedMove       = -1; 

                // Apply the queued move; directions 0-3 turn first, then step:
                switch ( step ) {

                    case 0:
                        // A direction the actor does not face only turns it, and the same
                        // direction next time steps. The offsets give 0 up, 1 right, 2 down, 3
                        // left.
                        if ( direction == step ) {
                            result           = moveBy( 0, -1 );
                        } else {
                            result           = turnTo( step );
                        }
                        break;

                    case 1:
                        if ( direction == step ) {
                            result           = moveBy( 1, 0 );
                        } else {
                            result           = turnTo( step );
                        }
                        break;

                    case 2:
                        if ( direction == step ) {
                            result           = moveBy( 0, 1 );
                        } else {
                            result           = turnTo( step );
                        }
                        break;

                    case 3:
                        if ( direction == step ) {
                            result           = moveBy( -1, 0 );
                        } else {
                            result           = turnTo( step );
                        }
                        break;

                    case 4:
                        result           = walk();
                        break;

                    case 5:
                        // This can pick the current direction, in which case turnTo returns null
                        // and nothing changes.
                        result           = turnTo( GameWorld
                            .randomInt( 4 )
                        );
                        break;

                    default:
                        // -1 (nothing queued), 128 and any other value stop the actor.
                        result           = stopMoving();
                        break;
                }
            }
        }
        return result;
    }


    public Bounds onCollide( ActiveObject object )
            throws Exception {
        return null;
    }


    /**
     * Called before each move step.
     */
    public abstract void think()
            throws Exception;


    /**
     * Returns this actor's facing direction.
     */
    public int getDirection() {
        return direction;
    }


    /**
     * Queues a move unless the actor is walking.
     *
     * @param  step Move direction.
     */
    public final void setQueuedMove( int step ) {
        // Input is ignored in states 2 and 3, so it cannot cut into a walk.
        if ( 2 != state && 3 != state ) {
            queuedMove = step;
        }
    }


    public Bounds turnTo( int targetDirection ) {
        Bounds result        = null;

        // Turning to the current direction returns null and leaves state and bumped unchanged.
        if ( targetDirection != direction ) {

            // Face new direction:
            direction        = targetDirection;
            bumped           = false;
            state            = 0;

            result           = new Bounds(
                tiles[ 0 ].column, tiles[ 0 ].row, xDim, yDim
            );
        }
        return result;
    }


    /**
     * Moves this actor by the given tile offset.
     */
    public Bounds moveBy( int offsetX, int offsetY )
            throws Exception {
        Bounds result    = null;
        int x            = tiles[ 0 ].column;
        int y            = tiles[ 0 ].row;
        
        // When blocked is set, the isBlocked test is skipped and the actor steps even onto blocked
        // tiles.
        if ( ! blocked && map.isBlocked( x + offsetX, y + offsetY, index ) ) {

            // Re-place at the current tile if not idle:
            if ( 0 != state ) {

                state          = 0;

                moveTo( x, y );

                result         = new Bounds( x, y, xDim, yDim );
            }

            // Interact with the destination:
            if ( null == result ) result      = map.interact( this,
                x + offsetX, y + offsetY
            );
            else result.unionWith( map.interact( this,
                x + offsetX, y + offsetY
            ) );
            bumped           = true;
        }
        else {

            // Move onto the destination tile:
            result           = new Bounds( x, y, xDim, yDim );
            moveTo( x + offsetX, y + offsetY );
            result.unionWith( new Bounds( tiles[ 0 ].column,
                tiles[ 0 ].row, xDim, yDim )
            );

            // A step moves an idle actor to state 1. States 2 and 3 set by walk are kept.
            if ( 0 == state ) state = 1;
            if ( null != sprite ) sprite.nextFrame();
            bumped           = false;
        }
        return result;
    }


    public Bounds stopMoving() {

        Bounds result    = null;
        // An idle actor needs no repaint, so null is returned.
        if ( 0 != state )
        {
            result           = new Bounds( tiles[ 0 ].column,
                tiles[ 0 ].row, xDim, yDim
            );

            state            = 0;
        }
        return result;
    }


    /**
     * Moves actor forward.
     */
    public final Bounds walk()
            throws Exception {

        Bounds result    = null;

        // First step sets state 2, the second one state 3:
        if ( 2 != state ) {
            state            = 2;
        }
        else state = 3;

        // Walk:
        switch ( direction ) {
            case 1:
                result           = moveBy( 1, 0 );
                break;
                
            case 2:
                result           = moveBy( 0, 1 );
                break;

            case 3:
                result           = moveBy( -1, 0 );
                break;

            case 0:
                result           = moveBy( 0, -1 );
                break;
        }

        // Clear queued move after the second step.
        if ( 3 == state ) {
            queuedMove = -1;
        }
        return result;
    }
}
