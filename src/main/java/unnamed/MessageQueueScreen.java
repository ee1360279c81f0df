package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Displays a series of icons and messages in two text panels.
 */
public final class MessageQueueScreen extends Panel implements Updatable {
    /**
     * Creates a new display window for the messages.
     * @param content
     * @param anchorX
     * @param anchorY
     * @param width
     * @param height
     * @param parent Object to notify when the queue is emptied.
     * @param scene Source game state.
     */
    public MessageQueueScreen(GameCanvas content, int anchorX, int anchorY,
            int width, int height, IsoMapScreen parent, GameWorld scene) {
        // The queue is static and shared by every instance. Each element is a Cell[] chain shown
        // one cell at a time, and queuePos indexes into the head chain.
        super(content, anchorX, anchorY, width, height);
        listener = parent;
        this.scene = scene;
        queuePos = 0;
        // currentIndex is -1 until the panels are built, 0 or 1 while that panel shows a message,
        // and 2 when ready to start the next one.
        currentIndex = -1;
        loaded = false;
    }

    /**
     * Discards the current text layout.
     */
    public final void resetChildren() {
        layout = null;
    }

    /**
     * Returns the rectangle within which repainting is needed.
     * @return Dirty area.
     */
    public final Bounds collectDirty() throws Exception {
        // Each call adds at most one wrapped line, so a message appears line by line over
        // successive repaint passes.
        if (active) {
            synchronized (queue) {
                if (null != layout) {
                    Cell[] results = (Cell[]) queue.firstElement();
                    Cell icon = results[queuePos];
                    // Get the next wrapped line.
                    String item = layout.nextLine(font, 0, textBoxes[icon.kind].width);
                    if (null != item) {
                        // Another line was read, display it.
                        TextEntry label = new TextEntry(font, 0, 3);
                        label.text = item;
                        textBoxes[icon.kind].addItem(label);
                    } else {
                        // No more lines to display.
                        layout = null;
                    }
                    // No lines read yet, start reading them.
                } else if (2 == currentIndex && 0 < queue.size()) {
                    Cell[] results = (Cell[]) queue.firstElement();
                    Cell icon = results[queuePos];
                    // icons is null when no icon drawable was loaded.
                    if (null != icons) {
                        // Show the icon for the next message.
                        icons[icon.kind].setFrame(icon.row);
                    }
                    // Translate the message, then show its lines.
                    String near = icon.getLabel(scene);
                    layout = new TextWrapper(near);
                    setPanel(icon.kind, true);
                }
            }
        }
        return super.collectDirty();
    }

    /**
     * Detects the dismiss key event and dismisses a text box.
     * @param eventType
     * @param data
     */
    public final void postEvent(int eventType, Object data) {
        if (active) {
            synchronized (queue) {
                // 1100 is the event posted by dismissKeys (FIRE or KEY_NUM5). It is ignored unless
                // a panel is showing.
                if (1100 == eventType && (0 == currentIndex || 1 == currentIndex)) {
                    // Not generating text anymore, hide the panel.
                    layout = null;
                    if (0 < queue.size()) {
                        Cell[] current = (Cell[]) queue.firstElement();
                        setPanel(current[queuePos].kind, false);
                        queuePos++;
                        // The chain is dropped from the queue once its last cell is dismissed.
                        if (current.length <= queuePos) {
                            // Reached the end of the message chain.
                            queuePos = 0;
                            queue.removeElementAt(0);
                        }
                        currentIndex = 2;
                    }
                    // The listener is notified after every dismissal that leaves the queue empty.
                    if (null != listener && 0 == queue.size()) {
                        // All items are displayed, notify the listener.
                        listener.beginSelection();
                    }
                }
            }
        }
    }

    /**
     * Shows/hides all of the panels.
     * @param show (boolean) Flag to show/hide the widget.
     */
    public final void setActive(boolean show) {
        // Holds the same lock as collectDirty and postEvent. Showing requires load() to have built
        // textBoxes.
        synchronized (queue) {
            if (!show) {
                // Drawing is not active, hide all children.
                for (int index = 0, size = children.size(); index < size; index++) {
                    ((Widget) children.elementAt(index)).setVisible(show);
                }
            } else if (0 < textBoxes[0].size()) {
                // There are previous lines, resume drawing them.
                setPanel(0, true);
            } else if (0 < textBoxes[1].size()) {
                // There are previous lines, resume drawing them.
                setPanel(1, true);
            }
            if (active != show) {
                active = show;
                markDirty(originX, originY, sizeX, sizeY);
            }
        }
    }

    /**
     * Loads the icon on the first call, and builds the panels on the next.
     */
    public final void load() throws Exception {
        if (!loaded) {
            // The first call loads only the icon drawable; the panels are built on the next call.
            TileCache.emptyTile = ((GameSave)GameSave.registry.get(GameSave.BOXED_12)).loadEntity(1);
            loaded = true;

            if (active) {
                // Drawing has started, paint this widget's drawable area.
                markDirty(originX, originY, sizeX, sizeY);
            }
        } else {

            font = (FontStyle) GameSave.registry.get(GameSave.BOXED_7);
            // Four font lines plus 15 pixels; with a 12-pixel font that is 63.
            int panelHeight = (font.getHeight() << 2) + 15;
            int bottomTop = originY + sizeY - panelHeight;
            panels = new ColorPanel[2];
            panels[0] = new ColorPanel(this, originX, originY, sizeX, panelHeight, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
            panels[0].setColor(3874816);
            this.addChild(panels[0]);
            // Second panel at the bottom of the widget.
            panels[1] = new ColorPanel(this, originX, bottomTop, sizeX, panelHeight, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
            panels[1].setColor(3874816);
            this.addChild(panels[1]);
            arrows = new ScrollArrows[2];
            // Each arrow row occupies the last font line of its panel.
            arrows[0] = new ScrollArrows(this, originX, originY + panelHeight - font.getHeight(), sizeX, font.getHeight() - 2, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
            arrows[0].color = 16752384;
            this.addChild(arrows[0]);
            arrows[1] = new ScrollArrows(this, originX, bottomTop + panelHeight - font.getHeight(), sizeX, font.getHeight() - 2, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
            arrows[1].color = 16752384;
            this.addChild(arrows[1]);
            // Setup for the optional icon.
            int iconWidth = 0;
            if (null != TileCache.emptyTile) {
                // There's an icon.
                iconWidth = 2 + TileCache.emptyTile.getWidth2();
                icons = new IconWidget[2];
                icons[0] = new IconWidget(this, originX, originY, iconWidth, panelHeight, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
                icons[0].setIcon(TileCache.emptyTile);
                this.addChild(icons[0]);
                icons[1] = new IconWidget(this, originX, bottomTop, iconWidth, panelHeight, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
                icons[1].setIcon(TileCache.emptyTile);
                this.addChild(icons[1]);
            }
            // Account for 'gap' & margin.
            textBoxes = new SelectList[2];
            // The text starts 2 pixels right of the icon and leaves a font line at the bottom for
            // the arrows. With sizeX 240 and iconWidth 18, the width is 216.
            textBoxes[0] = new SelectList(this, originX + iconWidth + 2, originY + 2,
                    sizeX - (iconWidth + 6), panelHeight - (2 + font.getHeight()), Widget.ALIGN_LEFT, Widget.ALIGN_TOP);
            textBoxes[0].gap = 6;
            textBoxes[0].setArrows(arrows[0]);
            this.addChild(textBoxes[0]);
            textBoxes[1] = new SelectList(this, originX + iconWidth + 2, bottomTop + 2,
                    sizeX - (iconWidth + 6), panelHeight - (2 + font.getHeight()), Widget.ALIGN_LEFT, Widget.ALIGN_TOP);
            textBoxes[1].gap = 6;
            textBoxes[1].setArrows(arrows[1]);
            this.addChild(textBoxes[1]);
            bars = new HighlightBox[2];
            bars[0] = new HighlightBox(this, originX, originY, sizeX, panelHeight, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
            bars[0].setColor(16776960);
            this.addChild(bars[0]);
            bars[1] = new HighlightBox(this, originX, bottomTop, sizeX, panelHeight, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
            bars[1].setColor(16776960);
            this.addChild(bars[1]);
            // Zero-sized, so it only routes the dismiss keys as event 1100.
            dismissKeys = new Listener(this, originX, originY, 0, 0, 0, 0);
            dismissKeys.pendingId = 1100;
            dismissKeys.register(Canvas.FIRE);
            dismissKeys.register(Canvas.KEY_NUM5);
            this.addChild(dismissKeys);

            // Hide both panels.
            setPanel(0, false);
            // setPanel(false) does not change currentIndex, so it is set explicitly below, which
            // also makes isFinished true.
            setPanel(1, false);
            // Ready to show the next queued message.
            currentIndex = 2;
        }
    }

    /**
     * Indicates if the panels have been set up.
     * @return
     */
    public final boolean isFinished() {
        return -1 < currentIndex;
    }

    /**
     * Adds the given messages to the queue.
     * @param messages
     */
    public final void enqueue(Cell[] messages) {
        // Activates before adding, so the panels are resumed or redrawn before the new chain is
        // queued.
        setActive(true);
        queue.addElement(messages);
    }

    /**
     * Indicates if there are any remaining messages that are waiting to be displayed.
     * @return True if the queue isn't empty.
     */
    public final boolean hasPending() {
        return 0 < queue.size();
    }

    /**
     * Removes all items from the queue.
     */
    public static final void clearQueue() {
        // Static, so this clears pending messages for every instance.
        queue.removeAllElements();
    }

    /*
     * Returns the number of items in the queue.
     * @return Number of items.
     */
    public static final int queueSize() {
        return queue.size();
    }

    /**
     * Turns the specified panel on/off.
     * @param item Panel index.
     * @param active Flag to show/hide the panel.
     */
    private void setPanel(int item, boolean active) {
        panels[item].setVisible(active);
        bars[item].setVisible(active);
        if (null != icons) {
            icons[item].setVisible(active);
        }
        textBoxes[item].setVisible(active);
        arrows[item].setVisible(active);
        if (!active) {
            // Hidden panels are emptied so the next message starts blank; setActive relies on this
            // to tell which panel to resume.
            textBoxes[item].clear();
        } else {
            // Track the shown panel.
            currentIndex = item;
        }
        // The dismiss keys follow the most recent setPanel call.
        dismissKeys.setVisible(active);
    }
    /**
     * Flag indicating if this instance's resources have been loaded yet.
     */
    private boolean loaded;
    /**
     * Panel rendering regions.
     */
    private ColorPanel[] panels;
    private HighlightBox[] bars;
    /**
     * Icon display windows.
     */
    private IconWidget[] icons;
    /**
     * Text boxes.
     */
    private SelectList[] textBoxes;
    private ScrollArrows[] arrows;
    /**
     * Handler for dismissing the shown message.
     */
    private Listener dismissKeys;
    /**
     * Font for rendering the message strings.
     */
    private FontStyle font;
    /**
     * List of messages waiting to be shown.
     */
    private static final Vector queue = new Vector(10);
    /**
     * Index in the current queue entry of the message to display.
     */
    private int queuePos;
    /**
     * Source game state, for translating game messages.
     */
    private GameWorld scene;
    /**
     * Tracks the current panel; -1 until the panels are loaded.
     */
    private int currentIndex;
    /**
    * Wraps the current message into lines.
    */
    private TextWrapper layout;
    /**
     * Object to notify when the queue is emptied.
     */
    private IsoMapScreen listener;
}
