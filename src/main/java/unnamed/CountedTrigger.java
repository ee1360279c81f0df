package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Removes an object from the map each time it is triggered.
 * <br><br>
 * The index determines which object in the items list is removed next,
 * skipping up through the list.
 */
public final class CountedTrigger extends ItemLayer
{
  private int nextTarget;
  
  public CountedTrigger(int type, DataInputStream input, GameWorld map)
         throws IOException
      {
        super(type, input, map);
        
        // Index of the next object to remove
        nextTarget = input.readByte();
      }
  
  // Write this object out.
  public final void save(DataOutputStream output) throws IOException
  {
    super.save(output);
    
    output.writeByte((byte)nextTarget);
  }
  
  // Remove an object from the items list, if index is valid
  public final Bounds update() throws Exception
  {
    // onEvent only ever sets state 1; resetting to 0 below means each triggering consumes exactly
    // one object.
    if (1 == state)
    {
      ((ActiveObject) map.getLayer(items[nextTarget].column, items[nextTarget].row, items[nextTarget].kind)).consume();
      ++nextTarget;
      // Enough objects moved and so this trigger has done its job
      if (nextTarget >= items.length)
      {
        // Once every item has been consumed the trigger removes itself, and onEvent already
        // refuses once nextTarget reaches items.length.
        removeFromTiles();
        map.removeObject(this);
      }

      state = 0;
    }

    return null;
  }
  
  // What to do when something steps on this trigger.
  public final void onEvent(StatefulObject triggerer)
  {
    // Only objects of type 0 can trigger
    if ((null != triggerer) && (0 == triggerer.type) &&
        (nextTarget < items.length))
    {
      PlayerActor player = (PlayerActor) triggerer;
      
      // Triggers for anything
      if (-1 == value)
      {
        state = 1;
        return;
      }

      // Value 20 accepts the key if it is among the player's ready items; any other value needs it
      // as the selected item.
      if (20 == value)
      {
        if (player.hasReady(key)) state = 1;
      }
      // Check for a specific key
      else
      {
        Actor actor = player.getSelected();
        // Also needs player to be holding key
        if ((null != actor) && (key == actor.getCode())) state = 1;
      }
    }
  }
}
