/*
 * A one-character selector: setChars supplies the alternatives, the '2' and '8' keys step forward
 * and back through them while editing, and paint draws a cursor frame and the chosen character.
 * Key handlers are held only while the widget is both visible and editing, and setVisible and
 * setEditing each bind or unbind as the other flag allows. anchorX and anchorY carry the chosen
 * character's width and the font height for aligning text, so nothing is painted until setFont and
 * setChars have both run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CharPicker extends KeyWidget
{
	private char[] chars;
	/**
	 * Position in chars of the chosen character; it is -1 until setChars sets it to 0.
	 */
	private int index;
	private Character current;
	private boolean editing;
	private FontStyle font;

	public CharPicker(final Container container, final int x, final int y,
			final int width, final int height, final int align_x,
			final int align_y)
	{
		super(container, x, y, width, height, align_x, align_y);
		editing = false;
		index = -1;
		chars = null;
		current = null;
	}

	public final void destroy()
	{
		this.setVisible(false);
	}

	public final void paint(final Graphics graphics)
	{
		if (visible)
		{
			if (null != font)
			{
				if (null != current)
				{
					if (editing)
					{
						// The background cell frame is drawn only in editing mode.
						GameScreen.cellImage.paintFrame(graphics, 0, x, y);
					}

					// draw the cursor
					int tmpx = Widget.alignOffset(width,
							GameScreen.cellSelImage.getWidth2(),
							Graphics.RIGHT, true);

					int tmpy = Widget.alignOffset(height,
							GameScreen.cellSelImage.getHeight2(), alignY, false);

					GameScreen.cellSelImage.paintFrame(graphics, 0, x + tmpx, y
							+ tmpy);

					tmpx = Widget.alignOffset(width, this.anchorX, this.alignX,
							true);
					tmpy = Widget.alignOffset(height, this.anchorY,
							this.alignY, false);

					font.drawText(graphics, x + tmpx, y + tmpy, current
							.toString(), 0);
				}
			}
		}
	}

	public final void handleKey(final int key, final int type) throws Exception
	{
		if (visible && editing)
		{
			if (null != chars)
			{
				if (2 == type)
				{
					if ('2' == key)
					{
						index++;
						// Wraps around: with three chars, stepping past index 2 returns to 0.
						if (chars.length <= index)
						{
							index = 0;
						}

						repaint();
					}
					else if ('8' == key)
					{
						index--;
						if (0 > index)
						{
							index = chars.length - 1;
						}

						repaint();
					}

					// Runs for every type-2 key and reads font without a check, so a font must be
					// set before editing starts.
					current = new Character(chars[index]);
					this.anchorX = font.stringWidth(current.toString(), 0);
				}
			}
		}
	}

	public final void step() throws Exception
	{
	}

	public final void setVisible(final boolean value)
	{
		if (visible != value)
		{
			super.setVisible(value);

			if (visible)
			{
				if (editing)
				{
					bindKeys();
				}
			}
			else
			{
				unbindKeys();
			}
		}
	}

	public final void setEditing(final boolean editable)
	{
		if (editing != editable)
		{
			editing = editable;

			if (editing)
			{
				if (visible)
				{
					bindKeys();
				}
			}
			else
			{
				unbindKeys();
			}
		}
	}

	public final void setFont(final FontStyle style)
	{
		if (null == font || !font.equals(style))
		{
			font = style;

			anchorY = font.getHeight();

			if (null != chars)
			{
				// current is set together with chars in setChars, so it is non-null here.
				anchorX = font.stringWidth(current.toString(), 0);
			}

			repaint();
		}
	}

	public final void setChars(final char[] alternatives)
	{
		// Only the first non-null array is taken, and it needs at least one element because
		// chars[0] is read at once.
		if (null == chars && null != alternatives)
		{
			this.chars = alternatives;
			this.index = 0;
			current = new Character(this.chars[index]);

			if (null != font)
			{
				this.anchorX = font.stringWidth(current.toString(), 0);
			}
		}
	}

	public final char getSelectedChar()
	{
		if (null != this.chars)
		{
			return chars[index];
		}

		return '\0';
	}

	private void bindKeys()
	{
		container.addHandler('2', this);
		container.addHandler('8', this);
	}

	private void unbindKeys()
	{
		container.removeHandler('2', this);
		container.removeHandler('8', this);
	}
}
