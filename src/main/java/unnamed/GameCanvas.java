package unnamed;

import iso.DaVinciMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Holds the top-level Containers, sends each key event only to the newest listener registered for
 * its mapped code, and imitates key repeat from the Key-Delay and Key-Repeat app properties.
 */
public final class GameCanvas extends Canvas
{

    /**
     * The MIDLet owning this component.
     */
    private DaVinciMidlet midlet;

    /**
     * List of all top-level widgets to paint.
     */
    private final Vector items;

    /**
     * Hash table of key code vectors to generate events.
     */
    private final Hashtable keyListeners;

    /**
     * The system time of the last update.
     */
    public long lastTime;

    /**
     * The code of a currently held key.  This is set to the invalid key
     * value (Integer.MIN_VALUE) if no appropriate key is held.
     */
    private int heldKey;

    /**
     * The system time at which the current held key, if there is one, should be
     * repeated.
     */
    private long repeatAt;

    /**
     * The amount of time to wait before repeating a key, if a key is held.
     * This is 0 if keys should not be repeated during hold.
     */
    private int keyDelay;

    /**
     * The amount of time to wait between repeats of a held key, if a key is
     * held.
     */
    private int keyRepeat;

    /**
     * The number of repaints since the garbage collector was last called.
     */
    public static int paintCount = 0;

    /**
     * Creates a new GameCanvas.
     * @param midlet The MIDlet to use.
     */
    public GameCanvas(DaVinciMidlet midlet)
    {

        // Initialize the instance variables.
        this.midlet = midlet;
        items = new Vector(10);
        keyListeners = new Hashtable(21);
        heldKey = Integer.MIN_VALUE;
        // A far-future value. It is only read while heldKey is set, so it just has to stay beyond
        // lastTime until a key is held.
        repeatAt = Integer.MAX_VALUE;

        // A missing or non-numeric property lands in the catch, which zeroes both timings. So one
        // bad value also switches off the other, and repeats then come from keyRepeated.
        try
        {

            // Parse the key timings.
            keyRepeat = Integer.parseInt(
            		midlet.getAppProperty("Key-Repeat"));
            keyDelay = Integer.parseInt(
            		midlet.getAppProperty("Key-Delay"));

        }
        catch (NumberFormatException error)
        {
            // Use zero's for both values.
            keyRepeat = keyDelay = 0;
        }

        // Initialize the current time.
        lastTime = System.currentTimeMillis();

    }

    /**
     * Destroys this Canvas.
     */
    public final void destroy()
    {

        // Release the MIDlet reference.
        midlet = null;

        // Enumerate over the active Widgets.
        synchronized (items)
        {
            int size = items.size();
            for (int index = 0; index < size; index++)
            {

                // Obtain the next Widget.  If it's null, skip it.
            	Container item = (Container) items.elementAt(index);
                if (null == item)
				{
            		continue;
				}

                // Forward the call to reset all of its children.
                item.resetChildren();

            }

            // Remove all of the items and wipe the key listeners.
            items.removeAllElements();
            keyListeners.clear();
        }

    }

    /**
     * Wipes all of the items from the Canvas.
     */
    public final void clearItems()
    {
    	// destroy() nulls midlet. Restoring it keeps paintItems drawing and key dispatch working
    	// after the items are wiped.
    	DaVinciMidlet midlet = this.midlet;
    	destroy();
    	this.midlet = midlet;
    }

    /**
     * Updates the contents of each widget, compositing dirty regions together
     * in the return value.
     * @return The union of all dirty regions.
     */
    public final Bounds update() throws Exception
    {
        Bounds result = null;
        synchronized (items)
		{

        	// Retrieve the number of items.
            Container item;
            Bounds item_dirty_region;
            int size = items.size();
            // Stamped once before the loop so every widget sees the same frame time;
            // TextCursorPanel reads lastTime. The held-key check below uses the same stamp.
            lastTime = System.currentTimeMillis();
            for (int index = 0; index < size; index++)
            {

                // Obtain the next Widget.  If it's null, skip it.
                item = (Container) items.elementAt(index);
                if (null == item)
				{
                	continue;
				}

                // Obtain the Widget's region and union it with the dirty region.
                if (null != (item_dirty_region = item.collectDirty()))
				{
					if (null == result)
					{
						// The result is the first dirty item's own Bounds object, not a copy, and
						// later regions are unioned through it.
						result = item_dirty_region;
					}
					else
					{
						result.unionWith(item_dirty_region);
					}
				}

            }

            // If there's a held key that should be fired...
            if ((Integer.MIN_VALUE != heldKey) && (lastTime > repeatAt))
			{
            	// This fires at most once per update. The next time counts from lastTime, not from
            	// the old repeatAt, so missed intervals are dropped. With keyRepeat 100 and an
            	// update at 1250 past repeatAt 1200, the next repeat is after 1350.
            	dispatchKey(heldKey, 1);
            	repeatAt = lastTime + keyRepeat;
			}

        }
        return result;
    }

    /**
     * Adds an event listener to listen for a key event.
     * @param key The key to watch for.
     * @param w The Widget to return events to.
     */
    public final void addKeyListener(int key, KeyWidget w)
    {

        // Convert the key value into an integer.
        Integer mKey = new Integer(key);

        // Obtain the listener vector for the key wrapper.
        synchronized (keyListeners)
        {
            Vector vector = (Vector) keyListeners.get(mKey);

            // Initialize the vector if it doesn't exist.
            if (null == vector)
            {
                // The new widget goes in at the head. Only element 0 gets events, so the newest
                // listener shadows older ones for that code until it is removed.
                vector = new Vector(2);
                keyListeners.put(mKey, vector);
            }

            // Insert the widget at the head of the queue.
            vector.insertElementAt(w, 0);
        }

    }

    /**
     * Removes an event listener from the vector of key listeners.
     * @param key The key.
     * @param w The Widget to remove.
     */
    public final void removeKeyListener(int key, KeyWidget w)
    {

        // Convert the key value into an integer.
        Integer mKey = new Integer(key);

        // Obtain the listener vector for the key wrapper.  Remove the element
        // if there is one.
        synchronized (keyListeners)
        {
            Vector vector = (Vector) keyListeners.get(mKey);
            if (null != vector)
			{
            	// This removes the first equal entry only. An emptied vector stays in the table,
            	// and dispatchKey skips it by size.
            	vector.removeElement(w);
            }
        }

    }

    /**
     * Dispatches a message to the MIDlet.
     * @param message The message type.
     * @param data The message data.
     */
    public final void sendMessage(int message, Object data)
    {
        // midlet is null after destroy(), so this must not be called then; clearItems keeps it.
        midlet.handleEvent(message, data);
    }

    /**
     * Adds a child Widget to the list of items.
     * @param index The index at which to insert.
     * @param item The item to insert.
     */
    public final void addItem(int index, Container item)
    {
        synchronized (items)
        {
            // An index past the end appends. A negative index is passed through to
            // insertElementAt, which rejects it.
            if (index >= items.size())
            {
                index = items.size();
            }
            items.insertElementAt(item, index);
        }
    }

    /**
     * Sets the active state in each of the top-level Widgets, and propagates
     * down the child Widgets.
     * @param active The new active state.
     */
    public final void setActive(boolean active)
    {
    	if (items != null)
    	{
            synchronized (items)
            {
            	// Enumerate over all the items.
            	int size = items.size();
                for (int index = 0; index < size; index++)
                {

                	// Retrieve the next element, and continue if null.
                	Container item = (Container) items.elementAt(index);
                    if (null == item)
					{
						continue;
					}

                    // Forward the active message to this element.
                    item.setActive(active);

                }
            }
    	}
    }

    /**
     * Renders all of the widgets to a Graphics context.
     * @param graphics The context to render into.
     */
    public final void paintItems(Graphics graphics)
    {
        // If we've repainted 100 times, reset the counter and invoke the
        // garbage collector.
        if (GameCanvas.paintCount == 100)
		{
			GameCanvas.paintCount = 0;
			System.gc();
		}

        // Increment the number of paints we've performed.
        else
		{
			GameCanvas.paintCount++;
		}

        // If the MIDlet has been released, don't paint.
        if (null == midlet)
		{
			return;
		}

        // Paint each of the widgets.
        synchronized (items)
		{

			// The first exception from an item is printed and swallowed. Later items are not drawn
			// and startGame is not called for that pass.
			try
			{
				// Enumerate over all the widgets.
				int size = items.size();
				for (int index = 0; index < size; index++)
				{

					// Retrieve the next element, and continue if null.
					Container item = (Container) items.elementAt(index);
					if (null == item)
					{
						continue;
					}

					// Paint the element.
					item.paint(graphics);

				}
				// Called after every complete paint pass, not only the first.
				midlet.startGame();
			}
			catch (Exception ex){ ex.printStackTrace(); }
		}

    }

    public final synchronized void hideNotify()
    {

    	// If the MIDlet exists, pause it.
        if (null != midlet)
        {
            midlet.pause();
        }

    }

    /**
     * Resumes the MIDlet timer.
     */
    public final synchronized void showNotify()
    {

        // If the MIDlet exists, resume it.
        if (null != midlet)
		{
        	midlet.resume();
		}

        // Reset the held key just in case it got stuck.
        heldKey = Integer.MIN_VALUE;

    }

    /**
     * The translation table is applied once. The branches are exclusive, so -21 becomes -6 and
     * stops, while an incoming -6 becomes -2. keyReleased and keyRepeated must use the same table,
     * or a release will not match heldKey.
     */
    public final void keyPressed(int key)
	{

    	// Despite whether it was native or whether it was reinterpreted, map
    	// the key.
    	if (key == -21)
		{
        	key = -6;
		}
        else if (key == -22)
        {
            key = -7;
        }
        else if (key == -1)
        {
            key = -1;
        }
        else if (key == -2)
        {
            key = -3;
        }
        else if (key == -6)
        {
            key = -2;
        }
        else if (key == -5)
        {
            key = -4;
        }

    	// Dispatch the key message.  If the delay is greater than zero and the
        // key returned isn't one of the excluded keys, schedule it to be
        // repeated.
        int code = dispatchKey(key, 1);
        // Exclusion is tested on the mapped code from dispatchKey, but the translated unmapped key
        // is stored, because update maps it again. Pressing an excluded key also cancels any key
        // already held.
        if (0 < keyDelay)
		{
			if ((-6 == code) || (-7 == code) ||
				(-9 == code))
			{
				heldKey = Integer.MIN_VALUE;
				repeatAt = Integer.MAX_VALUE;
			}
			else
            {
                heldKey = key;
                // This counts from the last update's lastTime, not from the press time. With
                // lastTime 1000, a press at 1040 and keyDelay 300, the first repeat is due after
                // 1300, only 260 ms after the press.
                repeatAt = lastTime + keyDelay;
            }
		}

    }

    /**
     * A release is always dispatched as type 2. Repeating stops only if this is the held key, so
     * releasing some other key leaves the held one repeating.
     */
    public final void keyReleased(int key)
	{

    	// Despite whether it was native or whether it was reinterpreted, map
    	// the key.
    	if (key == -21)
		{
        	key = -6;
		}
        else if (key == -22)
        {
            key = -7;
        }
        else if (key == -1)
        {
            key = -1;
        }
        else if (key == -2)
        {
            key = -3;
        }
        else if (key == -6)
        {
            key = -2;
        }
        else if (key == -5)
        {
            key = -4;
        }

    	// Dispatch the key message.  If we're holding the message, cancel the
        // held state.
    	dispatchKey(key, 2);
        if (key == heldKey)
		{
			heldKey = Integer.MIN_VALUE;
			repeatAt = Integer.MAX_VALUE;
		}

    }

    /**
     * Platform repeats are used only when keyDelay is 0; otherwise update() generates them. Both
     * kinds are sent as type 1, the same as a press.
     */
    public final void keyRepeated(int key)
	{

    	// Despite whether it was native or whether it was reinterpreted, map
    	// the key.
    	if (key == -21)
		{
        	key = -6;
		}
        else if (key == -22)
        {
            key = -7;
        }
        else if (key == -1)
        {
            key = -1;
        }
        else if (key == -2)
        {
            key = -3;
        }
        else if (key == -6)
        {
            key = -2;
        }
        else if (key == -5)
        {
            key = -4;
        }

        // If the delay is zero, rely on the system's repeat events.
        if (0 == keyDelay)
		{
        	dispatchKey(key, 1);
		}

    }

    /**
     * Translates a key code and sends a message to the first Widget in the list
     * of listeners for that key type.
     * @param key The code.
     * @param type The message type.
     * @return The mapped value.
     */
    private int dispatchKey(int key, int type)
	{
    	// Stays Integer.MIN_VALUE when the MIDlet has been released. That is also the no-held-key
    	// value, and keyPressed then stores the key as held.
    	int result = Integer.MIN_VALUE;
		if (null != midlet)
        {
			// Map the key to the required value.
            result = midlet.mapKey(key);

            // Obtain the listeners for the key.
			synchronized (keyListeners)
            {
                // Lookup uses the mapped code, so listeners must register mapped codes, not raw
                // ones.
                Vector vector = (Vector) keyListeners.get(
                        new Integer(result));

                // If there's a vector, send the event to the first Widget.
                if ((null != vector) && (0 < vector.size()))
				{
					// Only the head listener is called. Any Throwable is logged so a failing
					// handler cannot break event delivery, and the mapped code is still returned.
					try
					{
						KeyWidget w = (KeyWidget) vector.elementAt(0);
						w.handleKey(result, type);
					}
					catch (Throwable error)
					{
						System.out.println("Exception handling key: " +
							error.getMessage());
            			error.printStackTrace();
					}
				}

            }

		}
        return result;
	}

	/**
	 * Paints the canvas.
	 * @param graphics The context to paint into.
	 */
	public final void paint(Graphics graphics)
	{

		// Painting is clipped to a fixed 176 by 204 area at the origin, whatever the canvas size.
		graphics.setClip(0, 0, 176, 204);
		paintItems(graphics);

	}

}
