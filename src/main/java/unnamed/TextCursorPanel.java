package unnamed;

/**
 * The blink fields are static and shared by every instance. startBlink on one panel is a no-op for
 * the others, and resetBlink clears them all.
 */
public final class TextCursorPanel extends Panel implements Updatable
{

    /** The image used for the text cursor. */
    private FrameSet icon = null;

    /** The text to display in the panel. */
    private String text = null;

    /** The current blink state. */
    private static boolean blinking = false;

    /** The time at which the cursor should be toggled. */
    private static long nextBlinkTime = Long.MAX_VALUE;

    /** The current visibility state of the cursor. */
    private static boolean cursorOn = false;

    /**
     * The widget drawing the entered text.
     */
    private ColorPanel textBox;

    /**
     * The widget drawing the cursor.
     */
    private IconWidget cursor;

    /**
     * Creates a new Text Cursor Panel.
     * @param canvas The owning canvas.
     * @param originX The left bound.
     * @param originY The top bound.
     * @param sizeX The panel width.
     * @param sizeY The panel height.
     */
    public TextCursorPanel(GameCanvas canvas, int originX, int originY,
                           int sizeX, int sizeY)
    {

        super(canvas, originX, originY, sizeX, sizeY);

        // Starts inactive, and collectDirty blinks only while active.
        active = false;

    }

    /**
     * This widget doesn't have any children.  Do nothing.
     */
    public final void resetChildren()
    { }

    /**
     * Blinks the cursor when its time has come.
     * @return The area to repaint.
     */
    public final Bounds collectDirty() throws Exception
    {

        // If we're blinking and ready to be ticked, do so.
        if (blinking && active)
        {
        	// Uses the frame time that GameCanvas.update stamps before collecting, not the clock.
        	long now = canvas.lastTime;
            if (nextBlinkTime < now)
			{

                // Toggle visibility.
                cursorOn = !cursorOn;
                cursor.setVisible(cursorOn);
                // Half-period of 500 ms. On at 1000, off on the first frame after 1500, on again
                // after 2000, so the sound plays about once a second.
                nextBlinkTime = now + 500;

                // Play the tick sound if the cursor is being turned on.
                if (cursorOn)
                {
                    ((GameSave) GameSave.registry.get(GameSave.BOXED_12)).playAlarm(0);
                }

			}
        }

        // Invoke the superclass collector.
        return super.collectDirty();
    }

    /**
     * Loads the tile, then generates the child panels.
     */
    public final void load() throws Exception
    {

    	// Load and register the various tiles.
        if (null == icon)
        {
        	// Loading takes two calls. The first only loads the icon and returns; a later call
        	// builds the children. isFinished stays false until then.
        	icon = ((GameSave) GameSave.registry.get(GameSave.BOXED_12)).loadEntity(7);
        	if (active)
        	{
            	markDirty(originX, originY, sizeX, sizeY);
        	}
			return;
        }

        // Load the text font styles.
        FontStyle fontStyle = ((FontStyle) GameSave.registry.get(GameSave.BOXED_7));

        // Create and configure the text box.
        textBox = new ColorPanel(this, originX, originY, sizeX, sizeY, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
        textBox.setColor(0);
        textBox.setFont(fontStyle);
        textBox.setFontStyle(0);
        textBox.setCaption(text);
        
        // Add the text box as a child widget.
        textBox.setVisible(true);
        addChild(textBox);

        // Create and configure the cursor.
        cursor = new IconWidget(this, sizeX - sizeY, originY, sizeY, sizeY, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
        cursor.setIcon(icon);
        cursor.setFrame(0);
        // Hidden until startBlink shows it.
        cursor.setVisible(false);
        addChild(cursor);

    }

    /**
     * Overrides the superclass implementation to update the cursor as well.
     * @param active The new visibility flag.
     */
    public final void setActive(boolean active)
    {
        super.setActive(active);
    	if (cursor != null)
    	{
        	// Follows the shared blinking flag, not cursorOn, so a reactivated cursor starts
        	// shown.
        	cursor.setVisible(blinking);
    	}
    }

    /**
     * Queries whether the panel has finished loading.
     * @return The finished flag.
     */
    public final boolean isFinished()
    {
        return (null != cursor);
    }

    /**
     * Sets the text in the panel.
     * @param newText The new text.
     */
    public final void setText(String newText)
    {

        // If the text changed, update the text box.
        if (null == text || !(text.equals(newText)))
        {

            // Store the new text.
            text = newText;

            // If the text box is loaded, configure it.
            if (null != textBox)
			{
            	// Before the children are built, the text is only stored, and load hands it to the
            	// new box.
            	textBox.setCaption(text);
			}

        }

    }

    /**
     * Starts the blinking of the text cursor.
     */
    public final void startBlink()
    {
        if (!blinking)
        {
            blinking = true;
            // Requires load to have built the cursor, or this throws.
            cursor.setVisible(true);
            cursorOn = true;
            nextBlinkTime = canvas.lastTime + 500;
        }
    }

    /**
     * Stops the text cursor blinking.
     */
    public final void stopBlink()
    {
        if (blinking)
        {
            blinking = false;
            cursor.setVisible(false);
            cursorOn = false;
            nextBlinkTime = Long.MAX_VALUE;
        }
    }

    /**
     * Resets the blinking state.
     */
    public static final void resetBlink()
    {
        // Touches no widget, so a cursor that is showing stays showing until it is hidden
        // elsewhere.
        blinking = false;
        nextBlinkTime = Long.MAX_VALUE;
        cursorOn = false;
    }

}
