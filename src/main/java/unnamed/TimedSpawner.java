package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// An object that, once the timer runs out, leaves its tile and comes back on the next expiry.
public final class TimedSpawner extends SequenceMover implements EventListener
  {
    private long     expiry;
    private int      interval;
    private int      startIndex;
    private int      endIndex;
    private boolean  looping;

    // Read this object from the stream.
    public TimedSpawner(int index, DataInputStream input, GameWorld map) throws IOException
      {
        super (index, input, map);

        active = true;

        interval = (int)input.readByte () * 100;
        if (0 == interval) expiry = Long.MAX_VALUE;
        else expiry = this.map.time + interval;

        looping = input.readBoolean ();
        startIndex = -1;
        endIndex = -1;
      }

    // Write this object out to stream.
    public final void save (DataOutputStream output) throws IOException
      {
        super.save (output);

        output.writeByte ((byte)(interval / 100));
        output.writeBoolean (looping);
      }

    // Perform an effect on this thing.
    public final Bounds createEffect () throws Exception
      {
        Bounds bounds = null;

        if (4 == state) return null;

        if (3 == state)
          {
            map.updateObjects ();
            if (looping) map.refreshView ();

            state = 4;
          }

        else if (map.time > expiry)
          {
            if ((1 == state) || (0 == state))
              {
                state = 5;
                startIndex = tiles[0].column;
                endIndex = tiles[0].row;

                bounds = new Bounds (startIndex, endIndex, xDim, yDim);
                map.clearLayer (this, tiles[0].column, tiles[0].row, index);
                removeFromTiles ();
              }

            else if (5 == state)
              {
                state = 0;

                canEnter (startIndex, endIndex);

                bounds = new Bounds (startIndex, endIndex, xDim, yDim);
              }

            expiry = map.time + interval;
          }

        else if (5 != state)
          {
            bounds = super.createEffect ();
          }

        return bounds;
      }

    // Find if this thing can be passed or entered.
    public final boolean isPassable ()
      {
        return true;
      }

    // What to do when something collides with this spawner.
    public final void onEvent (StatefulObject triggerer)
      {
        if (4 != state) state = 3;
      }
  }
