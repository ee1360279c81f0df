package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A playable character, the player (type 0) or the partner (type 1).
 */
public abstract class StatefulObject extends MovingActor
{
    public StatefulObject( int type, DataInputStream stream, GameWorld world )
            throws IOException {
        super( type, stream, world );
    }


    /** @return The side (0 or 1) this character stands for. */
    public abstract int getSide();


    /**
     * A character never fires events itself; it is what triggers such as Trap react to.
     */
    public boolean isTrigger() {
        return false;
    }
}
