package unnamed;

/**
 * A map position with a facing direction, and the state it was taken in.
 */
public final class Snapshot
{
    public final int x;
    public final int y;
    public final int direction;
    public final int state;


    public Snapshot( int x, int y, int direction ) {
        this( x, y, direction, 0 );
    }


    public Snapshot( int x, int y, int direction, int state ) {
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.state = state;
    }
}
