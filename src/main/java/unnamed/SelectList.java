package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
 * Scrollable list of selectable items
 */
public final class SelectList extends KeyWidget {

    // List of items in the list
    public Vector items;
    // The selected item in the list
    public int selected;
    // Index of the first visible item
    public int firstVisible;
    // Index of the last visible item
    public int lastVisible;
    // Does this list need to be redrawn
    public boolean dirty;
    // Extra width added to each item
    public int gap;
    // Scroll arrows shown for this list
    public ScrollArrows arrows;

    public SelectList(Container parent, int x, int y, int width, int height,
            int anchorX, int anchorY) {

        super(parent, x, y, width, height, anchorX, anchorY);

        items = new Vector();
        selected = -1;
        firstVisible = lastVisible = -1;
        dirty = false;
        gap = 2;
        arrows = null;
    }

    public final void update() {
        // Hide the list
        setVisible(false);
    }

    public final void paint(Graphics g) {
        // firstVisible of -1 means the list is empty, so nothing is drawn.
        if (visible && -1 < firstVisible) {
            int index = firstVisible;
            Drawable item = null;
            // Rows stack downward from the offset that aligns the content height anchorY within
            // the list height.
            int start = y + Widget.alignOffset(this.height, anchorY, alignY, true);
            int x = 0;

            while (index <= lastVisible) {
                item = (Drawable) items.elementAt(index);
                x = Widget.alignOffset(this.width, item.getContentWidth(), alignX, true);

                item.draw(g, this.x, start, this.width, x);

                start += item.getRowHeight();
                ++index;
            }
        }
    }

    public final void handleKey(int keyCode, int action) {
        switch (keyCode) {
            case Canvas.UP:
            case Canvas.KEY_NUM2: {
                switch (action) {
                    // Actions 0 and 1 both scroll; other actions on this key do nothing.
                    case 0:
                    case 1: {
                        // Move up
                        scroll(-1);
                        break;
                    }
                }

                break;
            }
            
            case Canvas.DOWN:
            case Canvas.KEY_NUM8: {
                switch (action) {
                    case 0:
                    case 1: {
                        // Move down
                        scroll(1);
                        break;
                    }
                }
                
                break;
            }
            
            case Canvas.FIRE:
            case Canvas.KEY_NUM5: {
                // Only action 2 fires the item, and only when something is selected.
                if (2 == action) {
                    // Say the action was performed
                    if (-1 < selected) {
                        // Get selected item
                        Drawable item = (Drawable) items.elementAt(selected);
                        // Send the selected item's event
                        container.postEvent(item.choose(), null);
                        // Force a redraw
                        dirty = true;
                    }
                }
                
                break;
            }
        }
    }

    public final void step() {
        if (dirty) {
            // Cleared before repainting so several changes in one step cause a single repaint.
            dirty = false;

            repaint();
        }
    }

    public final void setVisible(boolean visible) {
        // Guarding on an actual change keeps the key handlers from being registered or removed
        // twice.
        if (this.visible != visible) {
            super.setVisible(visible);

            if (this.visible) {
                addKeyListeners();
            } else {
                removeKeyListeners();
            }
        }
    }

    public final void addItem(Drawable item) {
        items.addElement(item);

        // Default to first active item as selected
        if ((-1 == selected) && item.isActive()) {
            // Only the first active item added becomes selected; inactive items never start
            // selected.
            select(items.indexOf(item));
        }

        // Default to first item as being visible first
        if (-1 == firstVisible) {
            firstVisible = 0;
        }

        // Sizes and lastVisible are refreshed before the arrows read the indexes.
        updateWidth();
        updateHeight();
        recomputeLastVisible();

        if (null != arrows) {
            arrows.updateArrowState(firstVisible, lastVisible, items.size());
        }

        dirty = true;
    }

    public final void setArrows(ScrollArrows arrows) {
        this.arrows = arrows;

        if (null != arrows) {
            arrows.updateArrowState(firstVisible, lastVisible, items.size());
        }
    }

    public final void clear() {
        items.removeAllElements();

        selected = -1;
        firstVisible = lastVisible = -1;

        updateWidth();
        updateHeight();

        if (null != arrows) {
            arrows.updateArrowState(firstVisible, lastVisible, items.size());
        }

        dirty = true;
    }

    /**
     * index must be a valid position; the old selection is cleared first so at most one item is
     * flagged.
     */
    public final void select(int index) {
        if (-1 != selected) {
            ((Drawable) items.elementAt(selected)).setSelected(false);
        }

        selected = index;
        ((Drawable) items.elementAt(selected)).setSelected(true);
    }

    public final int size() {
        return (null != items) ? items.size() : 0;
    }

    private void updateWidth() {
        // Find largest item width
        int count = items.size();
        Drawable item = null;

        for (int index = 0; index < count; ++index) {
            item = (Drawable) items.elementAt(index);
            // anchorX ends up as the widest item plus gap, and never below its current value;
            // widths 40 and 55 with gap 2 give 57.
            anchorX = Math.max(anchorX, item.getContentWidth() + gap);
        }
    }

    private void updateHeight() {
        // anchorY is rebuilt as the total row height, e.g. rows of 12, 12 and 16 give 40.
        anchorY = 0;
        int count = items.size();
        Drawable item = null;

        for (int index = 0; index < count; ++index) {
            item = (Drawable) items.elementAt(index);
            anchorY += item.getRowHeight();
        }
    }

    private void scroll(int dir) {
        // Move selection pointer or scroll indexes
        if (-1 == selected) {
            scrollWindow(dir);
        } else {
            moveSelection(dir);
        }

        if (null != arrows) {
            arrows.updateArrowState(firstVisible, lastVisible, items.size());
        }
    }

    private void scrollWindow(int dir) {
        int newFirst = 0, newLast = 0;

        if (0 < dir) {
            // Scroll down
            newLast = lastVisible + dir;
            
            // Check if last visible item is the last one to move down to
            if (newLast >= items.size()) {
                // Scroll at most until the last item is visible
                newLast = items.size() - 1;
            }

            // If last index changes at all we must update list
            if (newLast != lastVisible) {
                // Scrolling down anchors on the last row and recomputes the first from it;
                // scrolling up does the reverse.
                lastVisible = newLast;
                recomputeFirstVisible();

                // Repaint list
                dirty = true;
            }
        } else {
            // Scroll up
            newFirst = firstVisible + dir;

            // Check if highest visible item is the first one to move up to
            if (0 > newFirst) {
                // Scroll until first item is at top
                newFirst = 0;
            }

            // If first index changes at all we must update list
            if (newFirst != firstVisible) {
                firstVisible = newFirst;
                recomputeLastVisible();

                // Repaint list
                dirty = true;
            }
        }
    }

    private void moveSelection(int dir) {
        if (0 < dir) {
            // Move selection down
            int newSelect = selected + 1;
            int max = items.size();

            // Find next active item
            // Stop once the selection has moved
            while ((newSelect < max) && (selected != newSelect)) {
                // Do not select inactive items
                if (!((Drawable) items.elementAt(newSelect)).isActive()) {
                    ++newSelect;
                    // Get next item
                    continue;
                }

                // Found active item
                select(newSelect);
                // Repaint list
                dirty = true;

                // Reaching the last visible row scrolls the window one row so the row after it
                // comes into view.
                if (selected >= lastVisible) {
                    // Need to scroll window down to keep selection visible
                    scrollWindow(1);
                }
            }
        } else {
            // Move selection up
            int newSelect = selected - 1;
            // Find next active item
            // Stop once the selection has moved
            while ((0 <= newSelect) && (selected != newSelect)) {
                // Do not select inactive items
                if (!((Drawable) items.elementAt(newSelect)).isActive()) {
                    --newSelect;
                    // Get next item
                    continue;
                }

                // Found active item
                select(newSelect);
                // Repaint list
                dirty = true;

                if (selected <= firstVisible) {
                    // Need to scroll window up to keep selection visible
                    scrollWindow(-1);
                }
            }
        }
    }

    private void recomputeLastVisible() {
        if (-1 != firstVisible) {
            Drawable item = null;
            int itemHeight = 0;
            int pixelsSoFar = 0;
            int index = firstVisible;
            int max = items.size();

            // Add item height until we reach our height
            while ((index < max) && (pixelsSoFar < this.height)) {
                item = (Drawable) items.elementAt(index);
                itemHeight = item.getRowHeight();

                // A row counts as visible only while the running total stays below height; with
                // height 40 and rows of 12, rows 0 to 2 fit (36 pixels), and a row ending exactly
                // on 40 is left out.
                if ((pixelsSoFar += itemHeight) < this.height) {
                    ++index;
                }
            }

            lastVisible = index - 1;
        }
    }

    private void recomputeFirstVisible() {
        if (-1 != lastVisible) {
            Drawable item = null;
            int itemHeight = 0;
            int pixelsSoFar = 0;
            int index = lastVisible;

            // Walk back from the last visible item until our height is filled
            while ((0 <= index) && (pixelsSoFar < this.height)) {
                item = (Drawable) items.elementAt(index);
                itemHeight = item.getRowHeight();

                // Mirror of recomputeLastVisible walking upward: height 40, rows of 12 and
                // lastVisible 5 give firstVisible 3.
                if ((pixelsSoFar += itemHeight) < this.height) {
                    --index;
                }
            }

            firstVisible = index + 1;
        }
    }

    /**
     * These six keys must match those handled in handleKey and removed in removeKeyListeners.
     */
    private void addKeyListeners() {
        container.addHandler(Canvas.FIRE, this);
        container.addHandler(Canvas.KEY_NUM5, this);
        container.addHandler(Canvas.UP, this);
        container.addHandler(Canvas.KEY_NUM2, this);
        container.addHandler(Canvas.DOWN, this);
        container.addHandler(Canvas.KEY_NUM8, this);
    }

    private void removeKeyListeners() {
        container.removeHandler(Canvas.FIRE, this);
        container.removeHandler(Canvas.KEY_NUM5, this);
        container.removeHandler(Canvas.UP, this);
        container.removeHandler(Canvas.KEY_NUM2, this);
        container.removeHandler(Canvas.DOWN, this);
        container.removeHandler(Canvas.KEY_NUM8, this);
    }
}
