package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * container for Widget instances
 */
public abstract class Container {

    // link to parent canvas

    public final GameCanvas canvas;

    // bounds paint area (combined bounds of all the widgets)

    public Bounds dirtyRect;

    // child widgets

    public final Vector children;

    /**
     * The interactive subset of children, as reported by isInteractive when a child is added. Only
     * these are stepped each frame.
     */
    public final Vector keyWidgets;

    // shown and updated while active

    public boolean active;

    /**
     * creates a container within a canvas
     *
     * @param canvas
     *            the canvas to draw in
     */
    public Container(GameCanvas canvas) {
        this.canvas = canvas;

        dirtyRect = null;

        children = new Vector(10);

        keyWidgets = new Vector(10);

        // start off clean
        active = false;
    }

    /**
     * Empties the interactive list but keeps every child, calling update on each one.
     */
    public void resetChildren() {
        // interactive widgets
        synchronized (keyWidgets) {
            // clear children
            keyWidgets.removeAllElements();
        }

        // all children
        synchronized (children) {
            final int numChildren = children.size();
            for (int i = 0; i < numChildren; i++) {
                // get child
                final Widget child = (Widget) children.elementAt(i);

                // reset
                child.update();
            }
        }
    }

    /**
     * Steps run first, so areas they mark dirty are included in this frame's result. Returns the
     * merged area and resets it, or null when inactive or nothing was marked.
     */
    public Bounds collectDirty() throws Exception {
        Bounds result = null;
        // if not active do nothing
        if (active) {
            // interactive widgets
            synchronized (keyWidgets) {
                final int numChildren = keyWidgets.size();
                for (int i = 0; i < numChildren; i++) {
                    // get child
                    final KeyWidget child = (KeyWidget) keyWidgets.elementAt(i);

                    child.step();
                }

                // collect repaint area
                result = dirtyRect;
                dirtyRect = null;
            }
        }

        return result;
    }

    /**
     * paints all children obeying update rectangle clipping
     *
     * @param g
     *            the graphics to draw these children on
     */
    public final void paint(Graphics g) {
        // paint only if active
        if (active) {
            // The caller's clip is restored after each child, so every child is clipped only to
            // its own bounds within that clip. Children fully outside the clip are skipped; later
            // children paint over earlier ones.
            synchronized (children) {
                // save g state
                int x0 = g.getClipX(), y0 = g.getClipY(), w = g.getClipWidth(), h = g
                        .getClipHeight();

                // iterate
                final int numChildren = children.size();
                for (int i = 0; i < numChildren; i++) {
                    // get child
                    final Widget child = (Widget) children.elementAt(i);

                    // clip to child bounds
                    g.clipRect(child.x, child.y, child.width, child.height);

                    // intersect with container clip zone
                    if (0 < g.getClipWidth() && 0 < g.getClipHeight())
                        child.paint(g);

                    g.setClip(x0, y0, w, h);
                }
            }
        }
    }

    /**
     * accumulates dirty rectangle
     *
     * @param x
     *            top-left x coordinate (can be negative)
     * @param y
     *            top-left y coordinate (can be negative)
     * @param width
     *            width area to include
     * @param height
     *            height area to include
     */
    public final void markDirty(int x, int y, int width, int height) {
        // Areas with zero or negative width or height are ignored. Later areas are merged into the
        // same Bounds.
        if (0 < width && 0 < height) {
            if (null == dirtyRect)
                // create initial dirty rectangle
                dirtyRect = new Bounds(x, y, width, height);
            else
                // accumulate dirty rectangle
                dirtyRect.union(x, y, width, height);
        }
    }

    /**
     * add widget to children, and to the interactive list when it is
     * interactive
     *
     * @param child
     *            drawable to be added
     */
    public final void addChild(Widget child) {
        // The two lists have separate locks.
        synchronized (children) {
            children.addElement(child);
        }

        synchronized (keyWidgets) {
            if (child.isInteractive())
                keyWidgets.addElement(child);
        }
    }

    public abstract void setActive(boolean active);

    public final void addHandler(int eventId, KeyWidget widget) {
        canvas.addKeyListener(eventId, widget);
    }

    public final void removeHandler(int eventId, KeyWidget widget) {
        canvas.removeKeyListener(eventId, widget);
    }

    /**
     * post event to parent
     *
     * @param eventId
     * @param eventData
     */
    public void postEvent(int eventId, Object eventData) {
        canvas.sendMessage(eventId, eventData);
    }

    /**
     * acquire current clock time from creator Canvas
     */
    public final long getTime() {
        // Returns 0 when there is no canvas.
        return (null != canvas) ? canvas.lastTime : 0;
    }
}
