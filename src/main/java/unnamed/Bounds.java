/*
 * Mutable rectangle whose union methods grow it in place to the smallest box covering both itself
 * and another.
 */
package unnamed;

public final class Bounds {
    
    public int x;
    public int y;
    public int width;
    public int height;
    
    public Bounds(Bounds original) {
        x = original.x;
        y = original.y;
        width = original.width;
        height = original.height;
    }
    
    public Bounds(int c, int r, int w, int h) {
        x = c;
        y = r;
        width = w;
        height = h;
    }
    
    /**
     * Works on right and bottom edges: {0,0,2,2} joined with (3,1,1,1) gives right 4 and bottom 2,
     * so {0,0,4,2}.
     */
    public final void union(int c, int r, int w, int h) {
        int left = Math.min(x, c);
        int top = Math.min(y, r);
        int right = Math.max(x + width, c + w);
        int bottom = Math.max(y + height, r + h);
        
        x = left;
        y = top;
        width = right - left;
        height = bottom - top;
    }
    
    public final void unionWith(Bounds r) {
        // A null argument leaves the bounds unchanged.
        if (null != r) {
            union(r.x, r.y, r.width, r.height);
        }
        
    }
    
    public final String toString() {
        return new StringBuffer().append("{x=").append(x)
            .append(", y=").append(y)
            .append(", width=").append(width)
            .append(", height=").append(height).append('}').toString();
    }
}
