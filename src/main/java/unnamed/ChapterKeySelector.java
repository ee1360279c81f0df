package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Allows the user to set the chapter file to play.
 */
public final class ChapterKeySelector extends KeyWidget {
  /**
   * Creates a hidden placeholder that listens for the selection key.
   */
  public ChapterKeySelector(Container content, int anchorX, int anchorY, int width, int height, int alignH, int alignV) {
    super(content, anchorX, anchorY, width, height, alignH, alignV);
    // Only the -6 handler is installed here; -9 is added later, when setVisible(true) changes the
    // visibility.
    content.addHandler(-6, this);
    active = false;
    // -1 means no chapter is pending, so step() does nothing until a number key stores 1 to 5.
    pendingChapter = -1;
  }

  /**
   * Cleanup method.
   */
  public final void update() {
    // Removes every handler this widget may have added, whichever state it is in.
    active = false;
    pendingChapter = -1;
    unbindKeys();
    container.removeHandler(-6, this);
    container.removeHandler(-9, this);
  }

  /**
   * Does nothing.
   * @param canvas Rendering surface.
   */
  public final void paint(Graphics canvas) {
  }

  /**
   * Installs or removes the key handlers.
   * @param show (boolean) Flag to show/hide the widget.
   */
  public final void setVisible(boolean show) {
    if (visible != show) {
      visible = show;
      if (visible) {
        // Cancel any prompt.
        active = false;
        container.addHandler(-6, this);
        container.addHandler(-9, this);
      } else {
        active = false;
        unbindKeys();
        container.removeHandler(-6, this);
        container.removeHandler(-9, this);
      }
    }
  }

  /**
   * Handles the key events being used to select a chapter.
   * @param state Key code.
   * @param transMask (int) Event type.
   * @throws Exception
   */
  public final void handleKey(int state, int transMask) throws Exception {
    // Only events with transMask 2 are handled; all other event types are ignored.
    if (2 == transMask) {
      // The first -6 or -9 press arms the prompt; the next bound key press resolves it.
      if (!active && (-6 == state || -9 == state)) {
        // Get the value.
        active = true;
        bindKeys();
      } else if (active) {
        // Lose focus and process the result.
        switch (state) {
          // Any other key cancels with -1, including -6 or -9 pressed again while the prompt is
          // open.
          default:
            pendingChapter = -1;
            break;
          case Canvas.KEY_NUM1:
            pendingChapter = 1;
            break;
          case Canvas.KEY_NUM2:
            pendingChapter = 2;
            break;
          case Canvas.KEY_NUM3:
            pendingChapter = 3;
            break;
          case Canvas.KEY_NUM4:
            pendingChapter = 4;
            break;
          case Canvas.KEY_NUM5:
            pendingChapter = 5;
            break;
        }
        // The number keys are unbound after one press, so the next -6 or -9 press opens a new
        // prompt.
        active = false;
        unbindKeys();
      }
    }
  }

  /**
   * Delayed handling of the chapter change.
   */
  public final void step() throws Exception {
    // If no save is registered under BOXED_12, the chapter stays pending and is retried on the
    // next step.
    GameSave save = (GameSave) GameSave.registry.get(GameSave.BOXED_12);
    if (-1 != pendingChapter && null != save) {
      save.setChapterFile(pendingChapter);
      pendingChapter = -1;
    }
  }

  /**
   * Responds to events for processing entry.
   */
  private void bindKeys() {
    container.addHandler(Canvas.KEY_NUM1, this);
    container.addHandler(Canvas.KEY_NUM2, this);
    container.addHandler(Canvas.KEY_NUM3, this);
    container.addHandler(Canvas.KEY_NUM4, this);
    container.addHandler(Canvas.KEY_NUM5, this);
  }

  /**
   * Handlers no longer needed after entry is complete/canceled.
   */
  private void unbindKeys() {
    container.removeHandler(Canvas.KEY_NUM1, this);
    container.removeHandler(Canvas.KEY_NUM2, this);
    container.removeHandler(Canvas.KEY_NUM3, this);
    container.removeHandler(Canvas.KEY_NUM4, this);
    container.removeHandler(Canvas.KEY_NUM5, this);
  }
  private int pendingChapter;
  private boolean active;
}
