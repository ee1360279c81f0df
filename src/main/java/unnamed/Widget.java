/*
 * Base for widgets with a fixed rectangle and a visibility flag, hidden at construction. Showing,
 * hiding or repainting a visible widget marks its rectangle dirty in the container, and
 * alignOffset positions content of a measured size inside that rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {

    public final int x;
    public final int y;
    public final int width;
    public final int height;

    /**
     * Measured content size that subclasses pass to alignOffset; LabelWidget stores its text width
     * and font height here.
     */
    public int anchorX;
    public int anchorY;

    public boolean visible;

    public final int alignX;
    public final int alignY;

    public final Container container;

    public Widget(Container container, int x, int y, int width, int height, int alignX, int alignY) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.alignX = alignX;
        this.alignY = alignY;
        this.container = container;
        this.visible = false;
    }

    public void update() {
    }

    public void setVisible(boolean visible) {
        // Showing and hiding both mark the area dirty, so a hidden widget's old pixels are
        // redrawn.
        if (this.visible != visible) {
            this.visible = visible;
            if (this.container != null) {
                this.container.markDirty(this.x, this.y, this.width, this.height);
            }
        }
    }

    public boolean isInteractive() {
        return false;
    }

    public abstract void paint(Graphics g);

    public final void repaint() {
        if (this.visible) {
            this.container.markDirty(this.x, this.y, this.width, this.height);
        }
    }

    /**
     * Flags are matched one at a time, so a combined value such as ALIGN_HCENTER | ALIGN_VCENTER
     * gives 0, like left or top. With flip the centered offset is mirrored: max 100 and dim 41
     * give 30, then 29.
     */
    public static final int alignOffset(int max, int dim, int anchor, boolean flip) {
        int axis = 0;
        switch (anchor) {
            case Widget.ALIGN_HCENTER:
            case Widget.ALIGN_VCENTER:
                axis = (max >> 1) - (dim >> 1);
                if (flip) {
                    axis = max - (axis + dim);
                }
                break;
            case Widget.ALIGN_RIGHT:
            case Widget.ALIGN_BOTTOM:
                axis = max - dim;
                break;
            default:
                break;
        }
        return axis;
    }

    public static final int ALIGN_HCENTER = 1;
    public static final int ALIGN_VCENTER = 2;
    public static final int ALIGN_LEFT = 4;
    public static final int ALIGN_RIGHT = 8;
    public static final int ALIGN_TOP = 16;
    public static final int ALIGN_BOTTOM = 32;
}
