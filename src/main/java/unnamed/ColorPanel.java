package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An opaque color panel which can display a text label.
 */
public final class ColorPanel extends LabelWidget {
  /**
   * Creates a new panel.
   */
  public ColorPanel(Container content, int leftMargin, int topMargin, int width, int height, int alignH, int alignV) {
    super(content, leftMargin, topMargin, width, height, alignH, alignV);
  }

  /**
   * Draws the color panel.
   * @param canvas Rendering surface.
   */
  public final void paint(Graphics canvas) {
    if (visible) {
      // The fill is drawn before super.paint so the label is painted over the background.
      canvas.setColor(color);
      canvas.fillRect(x, y, width, height);
      super.paint(canvas);
    }
  }

  /**
   * Sets the fill color for the panel.
   * @param argb
   */
  public final void setColor(final int argb) {
    // Repaints only on a real change. The colour is 0 until it is first set.
    if (color != argb) {
      color = argb;
      // Flag for repainting the part of the screen this widget is drawn on.
      repaint();
    }
  }
  /**
   * Background color.
   */
  private int color;
}
