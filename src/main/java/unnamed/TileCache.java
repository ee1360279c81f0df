/*
 * Loads and holds one level's tile images as an Updatable, one step per load call. After setLevel
 * names the level and a progress panel, the first load reads the level's index of type to image
 * id. Each later load fetches one image, in key order, until the keys run out and isFinished
 * reports true. getImage then looks up an object's boxed type in the index and returns the
 * matching slot of tiles.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class TileCache implements Updatable
{
	private Hashtable indexMap = null;
	private Enumeration keys = null;
	private int level = 0;
	private GameSave gameSave;
	private MenuPanel menu = null;
	public static FrameSet defaultTile;
	public static FrameSet emptyTile;
	private final FrameSet[] tiles;

	public TileCache()
	{
		gameSave = ((GameSave) GameSave.registry.get(GameSave.BOXED_12));
		// Slots are indexed by image id, so ids from the index must be below 128.
		tiles = new FrameSet[128];
	}

	public final void release()
	{
		clear(true);
		indexMap = null;
		if (null != defaultTile)
		{
			defaultTile.release();
			defaultTile = null;
		}
		if (null != emptyTile)
		{
			emptyTile.release();
			emptyTile = null;
		}
		System.gc();
	}

	public final FrameSet getImage(final MapObject object)
	{
		FrameSet image = null;

		if (null != indexMap && null != object)
		{
			final Integer index = (Integer) indexMap.get(object
					.getBoxedType());

			if (null != index)
			{

				image = tiles[index.intValue()];
			}
		}

		return image;
	}

	public final void setLevel(final int index, final MenuPanel panel)
	{
		this.level = index;
		this.menu = panel;
	}

	public final void load() throws Exception
	{
		System.gc();

		// A missing or emptied index is read first, so a load after clear starts over.
		if (null == indexMap || indexMap.isEmpty())
		{
			loadIndex();
		}
		else if (null != keys)
		{
			// load one tile per call
			if (keys.hasMoreElements())
			{
				final Integer type = (Integer) keys.nextElement();

				final int type_index = ((Integer) indexMap.get(type))
						.intValue();

				// Image id 0 shares the static defaultTile, which is loaded only once across
				// caches.
				if (0 != type_index)
				{
					if (null == tiles[type_index])
					{
						tiles[type_index] = gameSave.loadEntity(type_index);
					}
				}
				else
				{
					if (null == defaultTile)
					{
						defaultTile = gameSave.loadEntity(type_index);
					}

					if (null == tiles[type_index])
					{
						tiles[type_index] = defaultTile;
					}
				}

				if (null != menu)
				{
					menu.tileLoaded();
				}
			}
			else
			{
				keys = null;
			}
		}
	}

	public final boolean isFinished()
	{
		// keys is also null before the first load, so this reports true then too.
		if (null == keys)
		{
			return true;
		}
		return false;
	}

	public final void clear(boolean flag)
	{
		if (null != indexMap)
		{
			indexMap.clear();
		}

		menu = null;

		// With flag false the images stay, and a later load skips slots that are already filled.
		if (flag)
		{
			for (int i = 0, length = tiles.length; i < length; i++)
			{
				if (null != tiles[i])
				{
					tiles[i].release();
					tiles[i] = null;
				}
			}
		}

		System.gc();
	}

	private void loadIndex() throws IOException
	{
		final DataInputStream stream = gameSave.openImageIndex(level);
		// Index layout: a short count, then that many pairs of short type and short image id.
		final short count = stream.readShort();

		if (null == indexMap)
		{
			indexMap = new Hashtable(count);
		}
		for (int i = 0; i < count; i++)
		{
			final short type = stream.readShort();
			final short imageId = stream.readShort();

			indexMap.put(new Integer(type), new Integer(imageId));
		}

		keys = indexMap.keys();

		if (null != menu)
		{
			menu.setTileCount(count);
		}

		stream.close();
	}
}
