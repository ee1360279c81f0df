package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows one label at a time. choose cycles the selection and wraps around after the last item.
 */
public final class OptionList implements Drawable {

    private int[] values;

    private int selected;

    public boolean enabled;
    private String[] labels;
    private FontStyle fontNormal;
    private FontStyle fontSelected;
    private FontStyle fontDisabled;
    private int fontStyle;
    private int spacing;
    private boolean underline;
    private int color;

    private boolean highlighted;

    public OptionList(int numItems,
                      FontStyle font,
                      FontStyle fontSelected,
                      FontStyle fontDisabled,
                      int fontStyle,
                      int spacing,
                      int color,
                      boolean underline) {

        labels = new String[numItems];
        values = new int[numItems];
        this.selected = 0;
        this.enabled = true;
        this.highlighted = false;

        // set font data
        this.fontNormal = font;
        this.fontSelected = fontSelected;
        this.fontDisabled = fontDisabled;
        this.fontStyle = fontStyle;
        this.spacing = spacing;
        this.color = color;
        this.underline = underline;
    }

    /**
     * index must be below the size given to the constructor. Each call with selected true moves
     * the selection, so the last such call wins.
     */
    public final void setItem(int index, String text,
                              int value, boolean selected) {
        labels[index] = text;
        values[index] = value;
        if (selected)
            this.selected = index;
    }

    public final void setSelected(boolean selected) {
        highlighted = selected;
    }

    /**
     * render the current label, with the highlight bar when highlighted
     *
     * @param g
     *            the graphics to draw on
     * @param x
     *            the x coordinate of the top-left corner
     * @param y
     *            the y coordinate of the top-left corner
     * @param viewportX
     *            the width of the highlight bar
     * @param viewportY
     *            the horizontal offset of the text
     */
    public final void draw(Graphics g,
                           int x, int y,
                           int viewportX, int viewportY) {

        // The viewport parameters serve as the bar width and the text x offset. For example, a
        // font height of 12 and spacing of 4 give a row of 16, so yText = 8 - 6 = 2.
        final FontStyle curr = currentFont();

        // center text vertically within label box
        int yText = (getRowHeight() >> 1) - (curr.getHeight() >> 1);

        if (highlighted)
            // draw highlight bar
            paintBar(g, curr, x, y, viewportX, viewportY, yText);

        // display text value
        curr.drawText(g, x + viewportY, y + yText, currentLabel(), fontStyle);
    }

    /**
     * @return whether the list is enabled
     */
    public final boolean isActive() {
        return enabled;
    }

    /**
     * select the next option (wrapping around)
     *
     * @return the value of the previously selected option
     */
    public final int choose() {
        // cycle options
        int index = selected;
        // Returns the value selected before the advance. With 3 items and selection 2, values[2]
        // is returned and the selection becomes 0.
        if (selected < (values.length - 1))
            selected++;
        else
            selected = 0;

        // pass selected value
        return values[index];
    }

    public final String currentLabel() {
        // current label
        return labels[selected];
    }

    /**
     * @return pixel width of the widest label
     */
    public final int getContentWidth() {
        // select font
        final FontStyle curr = currentFont();

        // measure maximum length
        int h = curr.stringWidth(labels[0], fontStyle);

        // calculate pixel length of all the items in the given font
        final int numItems = labels.length;
        for (int i = 1; i < numItems; i++)
            // check longest option label
            h = Math.max(h, curr.stringWidth(labels[i], fontStyle));

        // pass maximum width
        return h;
    }

    /**
     * @return height of the current font plus spacing, 0 without font
     */
    public final int getRowHeight() {
        final FontStyle curr = currentFont();
        return (null != curr) ? curr.getHeight() + spacing : 0;
    }

    /**
     * When disabled, the disabled font is used even while highlighted.
     */
    private FontStyle currentFont() {
        // pick font by enabled and highlight state
        return (enabled) ? ((highlighted) ? fontSelected : fontNormal) :
                fontDisabled;
    }

    /**
     * underline the label, or fill the whole row
     */
    private void paintBar(Graphics b, FontStyle f, int x0, int y0,
                          int viewportX, int viewportY, int yText) {
        b.setColor(color);
        // Underline mode draws a 2-pixel bar under the current label only. Otherwise the whole row
        // is filled, viewportX wide.
        if (underline) {
            b.fillRect(x0 + viewportY, y0 + yText + f.getHeight(),
                    f.stringWidth(currentLabel(), fontStyle), 2);
        } else
            b.fillRect(x0, y0, viewportX, getRowHeight());
    }
}
