/*
 * Draws two small triangles that show whether a list has entries above or below its visible range.
 * updateArrowState sets the two flags from the first and last visible index and the entry count,
 * and repaints only when one of them changes. paint then draws whichever triangles are set, in the
 * current color.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollArrows extends Widget {
    
    public int color;
    
    private boolean moreAbove = false;
    private  boolean moreBelow = false;
    
    public ScrollArrows(Container container, int x, int y, int width, int height, int alignX, int alignY) {
        super(container, x, y, width, height, alignX, alignY);
        
        // The arrow box is a square whose side is the widget's height, and each triangle is half
        // that side tall.
        anchorX = anchorY = height;
        
        // White.
        color = 0xFFFFFF;
    }
    
    public final void paint(Graphics g) {
        if (visible) {
            int halfArrow = anchorY >> 1;
            
            int centerX = x 
                + Widget.alignOffset(width, anchorX, alignX, true)
                + halfArrow;
            
            // Offset vertically.
            int topY = y + Widget.alignOffset(height, anchorY, alignY, true);
            
            g.setColor(color);
            if (moreAbove) {
                for (int i = 0; halfArrow - 1 > i; ++i) {
                    g.drawLine(centerX - i, topY + i, centerX + i, topY + i);
                }
            }
            if (moreBelow) {
                // For a height of 10, halfArrow is 5. The up triangle fills rows topY to topY+3,
                // widening to 7 pixels. The down triangle fills rows topY+6 to topY+9 and narrows
                // to a point on the box's last row.
                topY += halfArrow << 1;
                for (int i = halfArrow - 2; 0 <= i; --i) {
                    g.drawLine(centerX - i, topY - i - 1, centerX + i, topY - i - 1);
                }
            }
        }
    }
    
    public final void updateArrowState(int first, int last, int count) {
        boolean visibility;
        
        // For first 0, last 4 and count 10, the up arrow goes off and the down arrow goes on.
        if ((visibility = 0 < first) != moreAbove) {
            moreAbove = visibility;
            repaint();
        }
        if ((visibility = count - 1 > last) != moreBelow) {
            moreBelow = visibility;
            repaint();
        }
    }
}
