/*
 * Records which objects stand on one grid cell and whether any of them blocks movement. addPiece
 * stores the piece in arrival order, sets a blocking bit keyed by the piece's index, and then
 * fires onEvent between the newcomer and the triggers on the cell. removePiece takes the piece and
 * its bit away but fires nothing.
 */
package unnamed;

import java.util.Vector;

/**
 * A map tile holding the objects placed on it.
 */
public final class Tile
{
  public final int       column;
  public final int       row;
  public final MapObject[] pieces;
  private final Vector   entries;
  private byte         blockMask;

  public Tile(int x, int y)
  {
    column = x;
    row = y;

    entries = new Vector(4);
    pieces = new MapObject[5];
  }

  /**
   * @return If any blocking object is here
   */
  public final boolean isBlocking() {return 0 != blockMask;}
  
  public final void addPiece(MapObject piece, boolean blocking)
  {
    entries.addElement(piece);
    
    // A piece with index 2 sets bit value 4. The mask is a byte, so only indexes 0 to 7 keep a bit
    // after the compound assignment narrows the result.
    if (blocking) blockMask |= 1 << piece.index;
    
    // Runs after the piece is already in entries, so the loops in notifyTriggers walk over it as
    // well.
    notifyTriggers(piece);
  }

  public final void removePiece(MapObject piece, boolean blocking)
  {
    entries.removeElement(piece);
    
    if (blocking) blockMask &= ~(1 << piece.index);
  }

  public final int count() {return entries.size();}

  public final MapObject getPiece(int index)
  {
    MapObject piece = null;

    // Out-of-range indexes fall through the empty branch and return null.
    if ((0 > index) || (index >= entries.size()));
    else piece = (MapObject)entries.elementAt(index);

    return piece;
  }

  public final String toString()
  {
    return "Tile{x=" + column + ", y=" + row + ", blocking=" + (0 != blockMask) + '}';
  }
  
  // Fire events between a newly added object and the objects already here
  private void notifyTriggers(MapObject trigger)
  {
    if (null != trigger)
    {
      if ((0 == trigger.type) || (1 == trigger.type))
      {
        StatefulObject listener = (StatefulObject)trigger;
        
        // Objects in state 2 do not fire the triggers on the cell when they arrive.
        if (2 != listener.state)
        {
          int count = count();
          
          for(int index = 0; index < count; index++)
          {
            MapObject mapObject = getPiece (index);

            if(null != mapObject && mapObject.isActive() && ((ActiveObject)mapObject).isTrigger())
            {
                ((EventListener)mapObject).onEvent(listener);
            }
          }
        }
      }
      
      else if (trigger.isActive() && ((ActiveObject)trigger).isTrigger())
      {
        // An arriving trigger fires once for each type 0 or 1 piece on the cell.
        EventListener listener = (EventListener)trigger;
        int count = count();
        
        for(int index = 0; index < count; index++)
        {
          MapObject mapObject = getPiece(index);
          
          if ((0 == mapObject.type) || (1 == mapObject.type))
          {
                listener.onEvent((StatefulObject)mapObject);
          }
        }
      }
    }
  }
}
