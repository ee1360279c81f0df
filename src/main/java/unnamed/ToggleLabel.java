package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Displays one of two strings, chosen by a toggle flag.
 */
public final class ToggleLabel extends Widget {
  private FontStyle label;
  private String[] labels;
  private boolean toggled;

  /**
   * Creates a new display, with no label.
   */
  public ToggleLabel(Container content, int leftMargin, int topMargin, int width, int height, int alignH, int alignV) {
    super(content, leftMargin, topMargin, width, height, alignH, alignV);
    labels = new String[2];
  }

  /**
   * Draws the selected label on a black panel with a red border.
   * @param canvas Rendering surface.
   */
  public final void paint(Graphics canvas) {
    if (visible && null != label) {
      canvas.setColor(0x000000);
      canvas.fillRect(x, y, width, height);
      canvas.setColor(0xff0000);
      canvas.drawRect(x, y, width - 1, height - 1);
      // anchorX and anchorY hold the text width and font height, set by setToggled and setFont,
      // and are passed to alignOffset as the text size.
      int xOffset = alignOffset(width, anchorX, alignX, true);
      int yOffset = alignOffset(height, anchorY, alignY, false);
      // Paint the label at its aligned offset.
      label.drawText(canvas, x + xOffset, y + yOffset, (toggled) ? labels[0] : labels[1], 0);
    }
  }

  /**
   * Hides the widget; showing it is done through setToggled.
   * @param show (boolean) Flag to show/hide the widget.
   */
  public final void setVisible(boolean show) {
    // Only hides the widget; setVisible(true) is ignored, and showing goes through setToggled.
    if (!show && visible) {
      visible = show;
      container.markDirty(x, y, width, height);
    }
  }

  /**
   * Installs the label font.
   * @param fontStyle
   * @throws NullPointerException
   */
  public final void setFont(FontStyle fontStyle) {
    // A null fontStyle always throws NullPointerException at getHeight.
    if (null == label || !label.equals(fontStyle)) {
      label = fontStyle;
      anchorY = label.getHeight();
      repaint();
    }
  }

  /**
   * Updates both labels.
   * @param on
   * @param off
   */
  public final void setLabels(String on, String off) {
    // Neither repaints nor updates anchorX; call setToggled afterwards to refresh the width and
    // display.
    labels[0] = on;
    labels[1] = off;
  }

  /**
   * Selects which label is displayed, and shows the widget.
   * @param useAlt
   */
  public final void setToggled(boolean useAlt) {
    // Without a font this does nothing and the widget stays hidden.
    if (null != label) {
      toggled = useAlt;
      visible = true;
      if (toggled) {
        anchorX = label.stringWidth(labels[0], 0);
      } else {
        anchorX = label.stringWidth(labels[1], 0);
      }
      repaint();
    }
  }
}
