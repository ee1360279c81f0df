package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An entry of a SelectList.
 */
public interface Drawable
{
    /**
     * Marks this entry as the selected one of its list, or not.
     */
    public void setSelected( boolean selected );

    /**
     * Draws the entry at x, y in a row w pixels wide, its content moved right by indent.
     */
    public void draw( Graphics g, int x, int y, int w, int indent );

    /** @return Whether the entry can be selected. */
    public boolean isActive();

    /** @return The event id the entry posts when chosen. */
    public int choose();

    /** @return The content width in pixels. */
    public int getContentWidth();

    /** @return The row height in pixels. */
    public int getRowHeight();
}
