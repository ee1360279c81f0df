package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * anchorX and anchorY hold the measured text width and font height. They serve as the content size
 * for alignment.
 */
public final class TextItem extends Listener
{

    /**
     * The widget's text.
     */
    private String text;

    /**
     * The font used to draw the text.
     */
    private FontStyle font;

    /**
     * The fontStyle to use in rendering the text.
     */
    private int fontStyle;

    /**
     * Creates a new text item.
     * @param parent The Container owning the item.
     * @param x The widget's left bound.
     * @param y The widget's top bound.
     * @param width The widget's width.
     * @param height The widget's height.
     * @param anchorX The point within the item that is synchronized with x.
     * @param anchorY The point within the item that is synchronized with y.
     */
    public TextItem(Container parent, int x, int y, int width, int height,
                    int anchorX, int anchorY)
    {
        super(parent, x, y, width, height, anchorX, anchorY);
    }

    /**
     * Draws the text item.
     * @param graphics The graphics context to render into.
     */
    public final void paint(Graphics graphics)
    {

        // Don't draw if we're hidden.
        if (!visible)
		{
			return;
		}

        // If the font is present and the text is present, render at the
        // appropriate location.
        if ((null != font) && (null != text))
        {
            int offsetX = Widget.alignOffset(width, anchorX, alignX, true);
            int offsetY = Widget.alignOffset(height, anchorY, alignY, false);
            font.drawText(graphics, x + offsetX, y + offsetY, text, fontStyle);
        }

    }

    /**
     * Overrides the superclass setVisible function to disable or enable events
     * for the item.
     * @param visible The new visibility flag.
     */
    public final void setVisible(boolean visible)
    {
        // The guard keeps listener registration paired with visibility, so repeated calls never
        // register twice.
        if (this.visible != visible)
        {
            super.setVisible(visible);
            if (this.visible)
			{
				registerAll();
			}
			else
            {
				unregisterAll();
            }
        }
    }

    /**
     * Sets the text in the text item.
     * @param text The new text.
     */
    public final void setText(String text)
    {
        if ((null == this.text) || !(this.text.equals(text)))
        {
            this.text = text;
            // This is 0 until a font is set; setFont measures the text again.
            anchorX = (null != font) ? font.stringWidth(text, fontStyle) : 0;
            repaint();
        }
    }

    /**
     * Sets the font used to draw the text item.
     * @param font The font to use.
     */
    public final void setFont(FontStyle font)
    {
        if ((null == this.font) || !(this.font.equals(font)))
        {
            this.font = font;
            // This measures the current text, which may still be unset. A null font throws here
            // because it is dereferenced.
            anchorX = font.stringWidth(text, fontStyle);
            anchorY = font.getHeight();
            repaint();
        }
    }

}
