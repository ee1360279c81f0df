package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// An object that, once the timer runs out, leaves its tile and comes back on the next expiry.
public final class TimedSpawner extends SequenceMover implements EventListener
  {
    private long     expiry;
    private int      interval;
    private int      savedX;
    private int      savedY;
    private boolean  looping;

    // Read this object from the stream.
    public TimedSpawner(int type, DataInputStream input, GameWorld map) throws IOException
      {
        super (type, input, map);

        active = true;

        // The stored byte times 100, so 15 gives 1500; 0 means never expire, and save divides by
        // 100 so the value round-trips.
        interval = input.readByte () * 100;
        if (0 == interval) expiry = Long.MAX_VALUE;
        else expiry = this.map.time + interval;

        looping = input.readBoolean ();
        savedX = -1;
        savedY = -1;
      }

    // Write this object out to stream.
    public final void save (DataOutputStream output) throws IOException
      {
        super.save (output);

        output.writeByte ((byte)(interval / 100));
        output.writeBoolean (looping);
      }

    // Update this thing.
    public final Bounds update () throws Exception
      {
        Bounds bounds = null;

        // State 4 is final: update and onEvent do nothing more.
        if (4 == state) return null;

        // State 3 from onEvent starts roamers, and the cursor only when looping, just once.
        if (3 == state)
          {
            map.startRoamers ();
            if (looping) map.startCursor ();

            state = 4;
          }

        else if (map.time > expiry)
          {
            if ((1 == state) || (0 == state))
              {
                state = 5;
                savedX = tiles[0].column;
                savedY = tiles[0].row;

                bounds = new Bounds (savedX, savedY, xDim, yDim);
                map.clearLayer (this, tiles[0].column, tiles[0].row, index);
                removeFromTiles ();
              }

            else if (5 == state)
              {
                state = 0;

                moveTo (savedX, savedY);

                bounds = new Bounds (savedX, savedY, xDim, yDim);
              }

            expiry = map.time + interval;
          }

        else if (5 != state)
          {
            bounds = super.update ();
          }

        return bounds;
      }

    // Find if this thing can be passed or entered.
    public final boolean isTrigger ()
      {
        return true;
      }

    // What to do when something collides with this spawner.
    public final void onEvent (StatefulObject triggerer)
      {
        if (4 != state) state = 3;
      }
  }
