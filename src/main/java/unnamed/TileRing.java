/*
 * Runs a small state machine on top of SequenceMover. onEvent moves it to state 4, and the next
 * update starts the roamers and cursor and settles in state 5. A collision by a type 0 object
 * holding code 9 sets state 6, and the next update takes the object off the map. In any other
 * state, update defers to the superclass. placeAt and turnTo keep the extra strip of cells in step
 * with the anchor cell and the facing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Object that also occupies a strip of tiles three wide and rows deep in
// its facing direction, and is removed after a collision with item code 9 held.
public final class TileRing extends SequenceMover implements EventListener
  {
    /**
     * Depth of the strip in cells, read as one byte.
     */
    private int      rows;
    /**
     * Holds the strip's cells, three per row. A cell is kept in slot row * 3 + column + 1, so
     * strip row 0 fills slots 0 to 2.
     */
    private Tile[]   tiles2;

    public TileRing(int type, DataInputStream input, GameWorld map) throws IOException
      {
        super (type, input, map);

        rows = input.readByte ();
        tiles2 = new Tile[rows * 3];
      }

    // Write this object out.
    public final void save (DataOutputStream output) throws IOException
      {
        super.save (output);
        output.writeByte ((byte)rows);
      }

    // Update this thing.
    public final Bounds update () throws Exception
      {
        Bounds bounds = null;

        if ((5 == state) || (6 == state))
          {
            // Remove this object from the map after the collision
            if ((6 == state) && (null != tiles[0]))
              {
                // Covers the anchor cell and the object's dimensions, and is returned once the
                // object has left the map.
                bounds = new Bounds (tiles[0].column, tiles[0].row, xDim, yDim);
                map.clearLayer (this, tiles[0].column, tiles[0].row, index);
                removeFromTiles ();
                map.removeObject (this);
              }
          }
        else if (4 == state)
          {
            // Only onEvent sets state 4. Moving straight to state 5 makes this run once, and from
            // then on onEvent and onCollide both ignore the object.
            map.startRoamers ();
            map.startCursor ();

            state = 5;
          }
        else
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

    public final void onEvent (StatefulObject triggerer)
      {
        // Fires for any triggerer. It only leaves the object alone once it is in state 5 or 6.
        if ((5 != state) && (6 != state)) state = 4;
      }

    public final Bounds onCollide (ActiveObject other) throws Exception
      {
        Bounds bounds = null;

        // Already triggered or removed
        if ((6 == state) || (5 == state)) return null;

        // Check the held item
        if (0 == other.type)
          {
            PlayerActor player = (PlayerActor) other;

            Actor actor = player.getSelected ();

            // For example, a player selecting an item whose code is 9 sets state 6 and uses the
            // item. The object is removed on the next update.
            if ((null != actor) && (9 == actor.getCode ()))
              {
                state = 6;
                actor.use ();

                bounds = new Bounds (tiles[0].column, tiles[0].row, xDim, yDim);
              }
          }

        return bounds;
      }

    public final Bounds turnTo(int direction)
    {
        Bounds bounds = super.turnTo(direction);
        
        // Re-placing at the same cell rebuilds tiles2 for the new direction. This happens only
        // when super.turnTo returned bounds and the object has an anchor cell.
        if(null != bounds && null != tiles[0])
        {
            int x = tiles[0].column;
            int y = tiles[0].row;
            removeFromTiles();
            placeAt(x, y);
        }
        
        return bounds;
    }

    public final void placeAt(int x, int y) 
    {
        super.placeAt(x, y);
       
        int nextN = 0;

        for(int row = 0; row < rows; row++)
        {
            for(int column = -1; 2 > column; column++)
            {
                // For example, row 1 and column -1 give slot 3. That cell lies at y - 1 for
                // direction 0, x + 1 for direction 1, y + 1 for direction 2 and x - 1 for
                // direction 3.
                nextN = row * 3 + (column + 1);
                
                switch(direction)
                {
                case 0:
                    tiles2[nextN] = map.getCell(x + column, y - row);
                    break;
                   
                case 1:
                   tiles2[nextN] = map.getCell(x + row, y + column);
                   break;
                        
                case 2:
                    tiles2[nextN] = map.getCell((x + column), (y + row));
                    break;
                        
                case 3:
                   tiles2[nextN] = map.getCell(x - row, y + column);
                   break;   
                }

                // Skips the anchor cell tiles[0], so this loop never adds a second entry there.
                if(null != tiles2[nextN] && (tiles2[nextN].column != tiles[0].column || tiles2[nextN].row != tiles[0].row))
                {
                    // Passing false means the strip sets no blocking bits, but addPiece still
                    // fires the triggers on each strip cell.
                    tiles2[nextN].addPiece (this, false);
                }
            }
            
        }
    }
    
    public final void removeFromTiles() 
    {
        super.removeFromTiles();
        
        // Every slot is reset to null, so a later placeAt starts from an empty strip.
        for(int index = 0, nb = tiles2.length; nb > index; index++)
        {
            if(null != tiles2[index]) 
                tiles2[index].removePiece(this, false);
            
            tiles2[index] = null;
        }   
    }
}
