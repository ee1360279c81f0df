/*
 * Empty holder; its constructor ignores all four arguments.
 */
package unnamed;

public final class Viewport {
    
    public Viewport(int c, int r, int cellWidth, int cellHeight) {
        super();
    }
}
