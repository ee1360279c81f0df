/*
 * Shows the game map in isometric projection, turns keypad and direction keys into player
 * commands, and drives a small state machine from step. State 1 builds the side panels through
 * runState, one per call, and lets each new panel's load run until it finishes before the next
 * panel is created. It then moves to state 2, or to 3 if the menu is finished. States 0 and 2 tick
 * the world and scroll to follow the player. Keys set 4, 5 or 6 to open the journal, open the code
 * entry or leave for the menu, and 3 idles while another panel owns input. Key bindings, the
 * cursor panel and the info bar all follow the visible flag.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class IsoMapScreen extends KeyWidget
{
	public GameWorld world;
	public GameCanvas gameCanvas;
	public MenuPanel menu;

	/**
	 * Screen point where the player's cell is drawn; start sets it to the widget centre.
	 */
	private int originX, originY;
	/**
	 * Player grid position, copied by updateScroll; paint offsets the whole map by it.
	 */
	private int scrollX, scrollY;
	private TextCursorPanel cursorPanel;
	private JournalPanel dialogPanel;
	private MessageQueueScreen messageScreen;
	private InfoBar infoMenu;
	private GameScreen choiceScreen;
	private IconWidget iconWidget;
	private TileCache tileCache;
	private Updatable loader;
	/**
	 * Step state: 0 and 2 tick the world, 1 builds panels, 3 idles, 4 opens the journal, 5 the
	 * code entry and 6 leaves for the menu.
	 */
	private int state;
	/**
	 * Never set in this class, so finish passes false to tileCache.clear.
	 */
	private boolean flag;

	public IsoMapScreen(final Container container,
			final int x, final int y, final int width, final int height,
			final int align_x, final int align_y)
	{
		super(container, x, y, width, height, align_x, align_y);
		world = null;
		gameCanvas = null;
		cursorPanel = null;
		menu = null;
		messageScreen = null;
		infoMenu = null;
		tileCache = null;
		loader = null;
		state = 0;
		scrollX = 0;
		scrollY = 0;
		flag = false;
	}

	public final void destroy()
	{
		this.setVisible(false);
		if (null != menu)
		{
			menu.setActive(false);
		}
		if (null != world)
		{
			world.pause();
			world = null;
		}
		tileCache = null;
	}

	public final void paint(final Graphics graphics)
	{
		if (visible)
		{
			final int tileWidth = 12;
			final int tileHeight = 6;

			// Offsets are chosen so the player's cell lands on the origin: with scrollX 2 and
			// scrollY 3, startX is originX - 60 and cell (2,3) is drawn at startX + 5*12 =
			// originX, and its y works out to originY the same way.
			final int startX = originX - (scrollY + scrollX) * tileWidth;
			final int startY = originY - (scrollY - scrollX) * tileHeight;
			int xt = 0;
			int yt = 0;
			int tmpx = 0;
			int tmpy = 0;
			int layer = 0;
			int diagnal = 0;
			GameWorld w = world;
			MapObject object = null;

			// walk every diagonal of the isometric grid, layer by layer
			for (layer = 0; 4 > layer; layer++)
			{
				// Diagonals run down from cols-1. A non-negative one starts at (diagnal, 0) and a
				// negative one at (0, -diagnal), and each walk raises xt and yt together, so every
				// cell on it shares xt - yt. Going from the largest xt - yt to the smallest draws
				// from the top of the screen to the bottom, letting lower tiles overdraw higher
				// ones.
				for (diagnal = w.cols - 1; true; diagnal--)
				{
					if (0 <= diagnal)
					{
						xt = diagnal;
						yt = 0;
					}
					else
					{
						xt = 0;
						yt = -diagnal;
					}

					// Stops as soon as either coordinate leaves the grid.
					while ((xt < w.cols) && (yt < w.rows))
					{
						object = w.getLayer(xt, yt, layer);
						if (null != object)
						{
							tmpx = startX + ((yt + xt) * tileWidth);
							tmpy = startY + ((yt - xt) * tileHeight);

							this.drawTile(graphics, tmpx, tmpy, object);
						}

						// the last layer also draws layer 4 on the same cell
						if (3 == layer)
						{
							object = w.getLayer(xt, yt, 4);
							if (null != object)
							{
								tmpx = startX + ((yt + xt) * tileWidth);
								tmpy = startY + ((yt - xt) * tileHeight);

								this.drawTile(graphics, tmpx, tmpy, object);
							}
						}

						xt++;
						yt++;
					}

					// xt stays 0 only when the walk drew nothing, which first happens when
					// -diagnal reaches rows; for example, cols 3 and rows 2 give diagonals 2, 1, 0
					// and -1, and then -2 ends the layer.
					if (0 == xt)
					{
						if ((w.rows == yt))
						{
							break;
						}
					}
				}
			}
		}
	}

	public final void handleKey(final int key, final int type)
	{
		// Types 0 and 1 turn direction keys into moves 0 to 3, and type 2 handles the action keys;
		// type 1 is ignored while there is no world.
		if (0 == type || (1 == type && null != world))
		{
			switch (key)
			{
				case Canvas.UP:
				case '2':
				{
					world.setPlayerDir(1);
				}
				break; // UP

				case Canvas.LEFT:
				case '4':
				{
					world.setPlayerDir(0);
				}
				break; // LEFT

				case Canvas.RIGHT:
				case '6':
				{
					world.setPlayerDir(2);
				}
				break; // RIGHT

				case Canvas.DOWN:
				case '8':
				{
					world.setPlayerDir(3);
				}
				break; // DOWN

				default:
					break;
			}
		}
		else if (2 == type)
		{
            switch (key)
			{
			case Canvas.FIRE:
			case '5':
				world.setPlayerDir(4);
				break;

			// These keys only set state; step acts on it on its next call.
			case Canvas.KEY_POUND:
			case Canvas.KEY_STAR:
				state = 6;
				break;

			case '0':
				state = 5;
				break;

			case '1':
				world.setPlayerDir(125);
				break;
			case '3':
				world.setPlayerDir(126);
				break;
			case '7':
				world.setPlayerDir(127);
				break;

			case '9':
				// The journal opens only once runState has built its panel and the world has
				// extras.
				if (null != dialogPanel)
				{
					if (null != world.extras)
					{
						state = 4;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	public final void step() throws Exception
	{
		// State 3 leaves the screen idle while another panel owns input.
		if (3 != state)
		{
			switch (state)
			{
				case 0:
				case 2:
				{
					// A non-null tick result makes the view follow the player and repaint its
					// whole area.
					if (null != world.tick())
					{
						updateScroll();
						container.markDirty(x, y, width, height);
					}
				}
				break;

				case 1:
				{
					runState();
				}
				break;

				case 4:
				{
					// show the dialog box.
					state = 3;
					// State was set to 3 first, so later steps idle while the journal has input.
					this.setVisible(false);
					dialogPanel.setActive(true);
					messageScreen.setActive(false);
					dialogPanel.setSource(world);
					cursorPanel.setActive(true);
				}
				break;

				case 5:
				{
					// open the code entry
					openCodeEntry();
				}
				break;

				case 6:
				{
					// State stays 6 after these calls, so each later step repeats them until
					// another method changes state.
					messageScreen.setActive(false);
					world.pause();
					container.postEvent(1020, null);
                    break;
				}
			}
		}
	}

	public final void setVisible(final boolean value)
	{
		// Acting only on a change keeps the key handlers from being added twice.
		if (visible != value)
		{
			super.setVisible(value);

			if (visible)
			{
				this.bindKeys();
			}
			else
			{
				this.unbindKeys();
			}

			if (null != cursorPanel)
			{
				cursorPanel.setActive(value);
			}

			if (null != infoMenu)
			{
				infoMenu.setActive(value);
			}
		}
	}

	public final void reset()
	{
		// Returns to state 0, hidden, with menu mode 0 and the icon shown again.
		state = 0;
		this.setVisible(false);
		TextRecord[] values;

		if (null != menu)
		{
			values = (TextRecord[]) GameSave.registry.get(GameSave.BOXED_5);
			menu.setMode(0, values);
		}

		if (null != iconWidget)
		{
			iconWidget.setVisible(true);
		}
	}

	public final void refreshText()
	{
		if (null != cursorPanel)
		{
			cursorPanel.setText(world.getLevelText());
		}

		if (null != menu)
		{
			menu.requestText(world.levelIndex, world.labels[1].toString(),
					world.labels[0].toString());
		}
	}

	public final void start()
	{
		scrollX = 0;
		scrollY = 0;
		// State 1 makes step call runState, and the null loader makes its first call start
		// building panels.
		state = 1;
		loader = null;

		if (null != infoMenu)
		{
			infoMenu.setTitle(world.player.side, world.getSideName());
		}

		if (null != cursorPanel)
		{
			cursorPanel.stopBlink();
		}
		// Widget centre; for example, x 0 and width 176 give originX 88.
		originX = this.x + (this.width >> 1);
		originY = this.y + (this.height >> 1);

		if (null != iconWidget)
		{
			iconWidget.setVisible(false);
		}
	}

	public final void showMenu()
	{
		if (null != menu)
		{
			menu.setActive(true);
			this.setVisible(false);
		}
	}

	public final void finish(final boolean outOfLives)
	{
		// On a normal finish, the shared registry cache is released before the tile index is
		// cleared below.
		if (!outOfLives)
		{
			final TileCache cache = (TileCache) GameSave.registry
					.get(GameSave.BOXED_13);
			cache.release();
		}

		state = 0;

		if (outOfLives)
		{
			container.postEvent(1101, null);
			showMenu();
		}
		else
		{
			container.postEvent(1102, null);
			this.setVisible(false);
			tileCache.clear(flag);
		}
	}

	public final void queueMessages(final Cell[] contents)
	{
		if (null != messageScreen)
		{
			messageScreen.enqueue(contents);
			// State 3 stops world ticks while the queued messages are shown.
			state = 3;
		}
	}

	public final void beginSelection()
	{
		// State 2 resumes ticking. Pending messages are shown first, and in that case markDone is
		// skipped.
		state = 2;
		menu.setActive(false);
		if (null != dialogPanel)
		{
			dialogPanel.setActive(false);
		}
		if (null != choiceScreen)
		{
			choiceScreen.setActive(false);
		}

		this.setVisible(true);

		if (null != messageScreen && messageScreen.hasPending())
		{
			messageScreen.setActive(true);
			return;
		}

		if (null != world)
		{
			world.markDone();
		}
	}

	public final void refreshStatus()
	{
		if (null != infoMenu)
		{
			infoMenu.setTitle(world.player.side, world.getSideName());
		}
	}

	public final void setSelection(final Actor actor, final TextRecord[] names)
	{
		if (null != infoMenu)
		{
			infoMenu.setSelection(actor, names);
		}
	}

	public final void updateCounter()
	{
		if (null != infoMenu)
		{
			// The bonus life counts as one more, so 2 lives plus a bonus shows 3.
			infoMenu.setCounter(world.assets.lives + ((world.bonusLife) ? 1 : 0));
		}
	}

	public final void startCursor()
	{
		if (null != cursorPanel)
		{
			cursorPanel.startBlink();
		}
	}

	public final void stopCursor()
	{
		if (null != cursorPanel)
		{
			cursorPanel.stopBlink();
		}
	}

	public final void exit()
	{
		container.postEvent(1111, null);
		this.setVisible(false);
	}

	public final long getTime()
	{
		return container.getTime();
	}

	private void drawTile(final Graphics graphics, int x, int y,
			final MapObject object)
	{
		// Nothing is drawn until runState has set tileCache.
		if (null != tileCache)
		{
			final FrameAnimation image = object.sprite;
			if (null != image)
			{
				// Attaches the cached image to the sprite on its first draw; a missing cache entry
				// leaves the sprite as it was.
				if (!image.hasImage())
				{
					final FrameSet source = tileCache.getImage(object);
					if (null != source)
					{
						image.image = source;
					}
				}

				// Objects with yDim above 1 are shifted 12 pixels down.
				if (1 < object.yDim)
				{
					y += 12;
				}

				image.paint(graphics, x, y);
			}
		}
	}

	private void updateScroll()
	{
		final Snapshot snapshot = world.player.getPoint();
		scrollX = snapshot.x;
		scrollY = snapshot.y;
	}

	private void bindKeys()
	{
		container.addHandler(Canvas.FIRE, this);
		container.addHandler(Canvas.UP, this);
		container.addHandler(Canvas.DOWN, this);
		container.addHandler(Canvas.LEFT, this);
		container.addHandler(Canvas.RIGHT, this);
		container.addHandler('5', this);
		container.addHandler('2', this);
		container.addHandler('4', this);
		container.addHandler('6', this);
		container.addHandler('8', this);
		container.addHandler('1', this);
		container.addHandler('3', this);
		container.addHandler(Canvas.KEY_STAR, this);
		container.addHandler(Canvas.KEY_POUND, this);
		container.addHandler('7', this);
		container.addHandler('9', this);
		container.addHandler('0', this);
	}

	private void unbindKeys()
	{
		container.removeHandler(Canvas.FIRE, this);
		container.removeHandler(Canvas.UP, this);
		container.removeHandler(Canvas.DOWN, this);
		container.removeHandler(Canvas.LEFT, this);
		container.removeHandler(Canvas.RIGHT, this);
		container.removeHandler('5', this);
		container.removeHandler('2', this);
		container.removeHandler('4', this);
		container.removeHandler('6', this);
		container.removeHandler('8', this);
		container.removeHandler('1', this);
		container.removeHandler('3', this);
		container.removeHandler(Canvas.KEY_STAR, this);
		container.removeHandler(Canvas.KEY_POUND, this);
		container.removeHandler('7', this);
		container.removeHandler('9', this);
		container.removeHandler('0', this);
	}

	private void runState() throws Exception
	{
		// While a part's loader is unfinished, each step runs one load call and builds nothing
		// new.
		if (null != loader)
		{
			loader.load();
			if (loader.isFinished())
			{
				loader = null;
			}
			return;
		}
		FontStyle font = ((FontStyle) GameSave.registry.get(GameSave.BOXED_1));
		FrameSet image = (FrameSet) GameSave.registry.get(GameSave.BOXED_10);
		TextRecord[] values = (TextRecord[]) GameSave.registry
				.get(GameSave.BOXED_5);

		// The larger of 32 and two font lines of height + 3, plus the image height: font 12 and
		// image 10 give max(42, 40) = 42.
		final int statusBarHeight = Math.max(32 + image.getHeight2(), (((font
				.getHeight() + 3) << 1) + image.getHeight2()));

		// create one part per call, in order
		if (null == cursorPanel)
		{
			menu.setMode(1, values);
			final int titleHeight = font.getHeight() + 3;
			// One line of text plus 3 pixels.
			cursorPanel = new TextCursorPanel(gameCanvas, 0, 0, width, titleHeight);
			gameCanvas.addItem(2, cursorPanel);
			cursorPanel.setText(world.getLevelText());
			loader = cursorPanel;
		}
		else if (null == infoMenu)
		{
			menu.setMode(2, values);
			infoMenu = new PlayerInfoBar(gameCanvas, 0, this.y + this.height,
					this.width, statusBarHeight);
			gameCanvas.addItem(3, infoMenu);
			loader = infoMenu;
		}
		else if (null == iconWidget)
		{
			// No loader is set here, so the next call moves straight on.
			menu.setMode(2, values);
			image = (FrameSet) GameSave.registry.get(GameSave.BOXED_15);
			
			if (null != image)
			{
				iconWidget = new IconWidget(container, this.x
						+ (this.width >> 1) - (image.getWidth2() >> 1), this.y
						+ (this.height >> 1) - (image.getHeight2() >> 1),
						image.getWidth2(), image.getHeight2(), Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
				iconWidget.setIcon(image);
				iconWidget.setFrame(0);
				container.addChild(iconWidget);
			}
		}
		else if (null == messageScreen)
		{
			menu.setMode(3, values);
			messageScreen = new MessageQueueScreen(gameCanvas, x, y, width,
					height, this, world);
			gameCanvas.addItem(4, messageScreen);
			loader = messageScreen;
		}
		else if (null == dialogPanel)
		{
			menu.setMode(3, values);
			dialogPanel = new JournalPanel(gameCanvas, x, y, width, height
					+ statusBarHeight, this);
			gameCanvas.addItem(5, dialogPanel);
			loader = dialogPanel;
		}
		else if (null == choiceScreen)
		{
			menu.setMode(3, values);
			choiceScreen = new GameScreen(gameCanvas, x, y, width, height
					+ statusBarHeight, this, world);
			gameCanvas.addItem(6, choiceScreen);
			loader = choiceScreen;
		}
		else if (null == tileCache)
		{
			menu.setMode(4, values);
			// Reuses the cache kept in the registry, or stores a new one there if there is none,
			// so later screens get the same object.
			tileCache = (TileCache) GameSave.registry.get(GameSave.BOXED_13);
			if (null == tileCache)
			{
				tileCache = new TileCache();
				GameSave.registry.put(GameSave.BOXED_13, tileCache);
			}
			tileCache.setLevel(world.levelIndex, menu);
			loader = tileCache;
		}
		else
		{
			// On the last call the info bar is filled in, then the screen idles in state 3 if the
			// menu is done or starts play through beginSelection.
			menu.setMode(5, values);

			if (null != world.player)
			{
				infoMenu.setTitle(world.player.side, world.getSideName());
				setSelection(world.player.getSelected(), world.names);
				updateCounter();
				world.resetElapsed();
			}
			if (menu.finished)
			{
				state = 3;
			}
			else
			{
				beginSelection();
			}
			updateScroll();
		}
	}

	private void openCodeEntry()
	{
		// State 2 by default, so play resumes when no choice screen opens.
		state = 2;

		if (null != choiceScreen)
		{
			Actor actor = world.player.getSelected();
			if (null != actor)
			{
				if (6 == actor.getCode())
				{
					Vector neighbours = world.player.queue;
					int count = neighbours.size();

					Actor object = null;

					// first neighbour that is not ready
					for (int i = 0; i < count; i++)
					{
						// Once an actor that is not ready is found, the rest of the loop leaves it
						// in place.
						if (null == object)
						{
							object = ((Actor) (neighbours.elementAt(i)));
							if (object.isReady())
							{
								object = null;
							}
						}
					}

					if (null != object)
					{
						// State 3 keeps the map idle while the choice screen has input.
						state = 3;
						this.setVisible(false);
						if (null != messageScreen)
						{
							messageScreen.setActive(false);
						}
						if (null != dialogPanel)
						{
							dialogPanel.setActive(false);
						}
						choiceScreen.setActive(true);
						choiceScreen.setSelection(object.message);
						cursorPanel.setActive(true);
					}
				}
			}
		}
	}
}
