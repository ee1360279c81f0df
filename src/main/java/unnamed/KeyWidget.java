package unnamed;

/**
 * A widget that responds to keystrokes.
 */
public abstract class KeyWidget extends Widget
{

    /**
     * Creates a new abstract Widget.
     * @param parent The parent Container, allowing inheritance of properties.
     * @param x The x position of the widget's anchor.
     * @param y The y position of the widget's anchor.
     * @param width The widget width.
     * @param height The widget height.
     * @param alignX The horizontal alignment.
     * @param alignY The vertical alignment.
     */
    public KeyWidget(Container parent, int x, int y, int width, int height, int alignX, int alignY)
    {
        super(parent, x, y, width, height, alignX, alignY);
    }

    /**
     * Queries whether the Widget is interactive.  Key widgets always are.
     * @return Always true.
     */
    public final boolean isInteractive()
    {
        // Final, so every subclass counts as interactive. GameCanvas calls handleKey with the
        // mapped code, type 1 for a press or repeat and 2 for a release.
        return true;
    }

	/**
	 * Causes the KeyWidget to perform its special action.
	 * @param key The pressed key.
	 * @param type The key event type.
	 */
    public abstract void handleKey(int key, int type) throws Exception;

    /**
     * Performs the step of the Widget, once per frame.
     */
    public abstract void step() throws Exception;

}
