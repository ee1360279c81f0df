package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * digit display
 */
public final class DigitDisplay extends FrameAnimation {

    private MapObject source;

    /**
     * Frame index for each source state from 0 to 9. All start at frame 0.
     */
    private int[] counts;

    public DigitDisplay(MapObject monster) {

        // object whose state selects the count
        source = monster;

        counts = new int[10];
        for (int i = 0; i < 10; i++)
            counts[i] = 0;
    }

    /**
     * @param gr
     *            the graphics to draw on
     * @param x
     *            the x coordinate
     * @param y
     *            the y coordinate of the bottom edge
     */
    public final void paint(Graphics gr, int x, int y) {
        // nothing to draw without image
        if (null != image) {
            int index = 0;

            int value = source.state;
            // A state of 10 or more draws frame 0.
            if (10 > value)
                 index = counts[value];

            // paint digit with its bottom at y
            image.paintFrame(gr, index, x, y - image.getHeight2());
        }
    }

    public final void setCount(int count, int index) {
        // Indexes outside 0..9 are ignored.
        if (0 <= index && 10 > index)
            counts[index] = count;
    }
}
