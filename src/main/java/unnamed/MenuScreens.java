/*
 * Static builders that add views to numbered GameCanvas layers: 0 for background, 1 for content, 3
 * for hotkeys and 9999 for a dialog. They read fonts, texts and the GameSave from
 * GameSave.registry, so the registry must already hold those entries. Choices are reported as
 * numeric event ids stored in pendingId on list entries and on key-bound TextItems. All builders
 * but showTextDialog end by activating the canvas.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class MenuScreens {
    
    /**
     * Logo sizes captured by showTitleScreen; each keeps its previous value when its registry
     * entry is missing.
     */
    public static int titleWidth = 0;
    public static int titleHeight = 0;
    
    /**
     * Builds the title screen: background on layer 0, then a banner, a centred image and a
     * key-bound delayed action on layer 1. eventId is the id handed to that action.
     */
    public final static void showTitleScreen(GameCanvas canvas, int width, int height, int eventId) {
        FontStyle titleFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_8);
        TextRecord[] texts = (TextRecord[])GameSave.registry.get(GameSave.BOXED_5);
        GameSave game = (GameSave)GameSave.registry.get(GameSave.BOXED_12);
        FrameSet logo = (FrameSet)GameSave.registry.get(GameSave.BOXED_9);
        // Each size is updated only when its registry entry exists.
        if (null != logo) titleWidth = logo.getWidth2();
        logo = (FrameSet)GameSave.registry.get(GameSave.BOXED_10);
        if (null != logo) titleHeight = logo.getHeight2();
        
        // Add background.
        ViewGroup container = new ViewGroup(canvas);
        canvas.addItem(0, container);
        
        game.addBackground(container, 0, 0, width, height);
        
        // Draw title.
        container = new ViewGroup(canvas);
        canvas.addItem(1, container);
        
        addTitleLabel(container, titleFont, width, texts[0].toString());
        
        // Draw title image, centered on screen.
        IconWidget icon;
        try {
            FrameSet image = game.loadEntity(6);
            // Subtraction binds tighter than >>, so x is half the spare width: width 240 and an
            // image 100 wide give 70.
            icon = new IconWidget(container,
                    width - image.getWidth2() >> 1,
                    height - image.getHeight2() >> 1,
                    image.getWidth2(),
                    image.getHeight2(),
                    Widget.ALIGN_LEFT, Widget.ALIGN_TOP);
            icon.setIcon(image);
            icon.setFrame(0);
            container.addChild(icon);
        } catch (IOException e) {
            System.out.println("Failed loading title image.");
            e.printStackTrace();
        }
        
        // Place keyhandler
        DelayedAction action = new DelayedAction(container, 0, 0, 0, 0, 0, 0);
        action.pendingId = eventId;
        action.register(Canvas.FIRE);
        action.register(Canvas.KEY_NUM5);
        action.register(-6);
        action.register(-7);
        action.setDelay(3000);
        container.addChild(action);
        
        // Show view.
        canvas.setActive(true);
    }
    
    /**
     * Builds the options menu and returns its list. canResume preselects Continue; backAllowed
     * gates both the first entry and Continue; cheatsEnabled adds a ChapterKeySelector. The music
     * and sound pairs appear only when the game allows them.
     */
    public final static SelectList buildOptionsMenu(GameCanvas canvas, int width, int height, boolean canResume,
            boolean cheatsEnabled, boolean backAllowed) {
        // Load values.
        FontStyle smallFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_0);
        FontStyle titleFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_8);
        FontStyle headerFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_1);
        FontStyle optionFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_4);
        FontStyle highlightFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_2);
        FontStyle dimFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_3);
        FontStyle itemFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_7);
        TextRecord[] texts = (TextRecord[])GameSave.registry.get(GameSave.BOXED_5);
        GameSave game = (GameSave)GameSave.registry.get(GameSave.BOXED_12);
        
        // Add background.
        ViewGroup container = new ViewGroup(canvas);
        canvas.addItem(0, container);
        
        // The footer strip is the header font height plus 3, and the background stops above it.
        int footerHeight = headerFont.getHeight() + 3;
        game.addBackground(container, 0, 0, width, height - footerHeight);
        
        // Draw menu title.
        container = new ViewGroup(canvas);
        canvas.addItem(1, container);
        
        int top = addTitleLabel(container, titleFont, width, texts[0].toString());
        
        // Add label to middle.
        LabelWidget label = new LabelWidget(container, 0, top, width, headerFont.getHeight() + 5,
                Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
        label.setCaption(texts[2].toString());
        label.setFont(smallFont);
        container.addChild(label);
        
        // Add arrow to footer.
        ColorPanel footer = new ColorPanel(container, 0, height - footerHeight, width, footerHeight,
                Widget.ALIGN_HCENTER, Widget.ALIGN_BOTTOM);
        footer.setColor(0x000000);
        container.addChild(footer);
        
        ScrollArrows arrow = new ScrollArrows(container, 0, footer.y + 1, width, footer.height - 2,
                Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
        arrow.color = 0xFF9F00;
        container.addChild(arrow);
        
        // Add list to middle.
        int middle = height - (label.height + top + footerHeight);
        SelectList list = new SelectList(container, 0, label.height + top, width, middle,
                Widget.ALIGN_HCENTER, Widget.ALIGN_TOP);
        list.gap = 6;
        
        // First option, reads resume or start.
        OptionList group = new OptionList(1, highlightFont, optionFont, dimFont, 0, 3, 0xFF9F00, true);
        group.setItem(0, texts[3].toString(), 1001, true);
        group.enabled = backAllowed;
        list.addItem(group);
        
        // Continue
        group = new OptionList(1, highlightFont, optionFont, dimFont, 0, 3, 0xFF9F00, true);
        group.setItem(0, texts[4].toString(), 1002, true);
        // Continue is usable only when a game can be resumed and going back is allowed.
        group.enabled = canResume & backAllowed;
        list.addItem(group);
        
        // Add music option.
        if (game.musicAllowed) {
            // On/Off
            group = new OptionList(2, highlightFont, optionFont, dimFont, 0, 3, 0xFF9F00, true);
            group.setItem(0, texts[10].toString(), 1004, game.musicOn);
            group.setItem(1, texts[11].toString(), 1003, !game.musicOn);
            list.addItem(group);
        }
        
        // Add SFX option.
        if (game.sfxAllowed) {
            group = new OptionList(2, highlightFont, optionFont, dimFont, 0, 3, 0xFF9F00, true);
            group.setItem(0, texts[12].toString(), 1006, game.sfxOn);
            group.setItem(1, texts[13].toString(), 1005, !game.sfxOn);
            list.addItem(group);
        }
        
        // Howto
        group = new OptionList(1, highlightFont, optionFont, dimFont, 0, 3, 0xFF9F00, true);
        group.setItem(0, texts[5].toString(), 1007, true);
        list.addItem(group);
        
        // Score page
        group = new OptionList(1, highlightFont, optionFont, dimFont, 0, 3, 0xFF9F00, true);
        group.setItem(0, texts[28].toString(), 1008, true);
        list.addItem(group);
        
        // Exit
        group = new OptionList(1, highlightFont, optionFont, dimFont, 0, 3, 0xFF9F00, true);
        group.setItem(0, texts[6].toString(), 1009, true);
        list.addItem(group);
        
        // Select back buton.
        if (canResume) {
            list.select(1);
        }
        list.setArrows(arrow);
        
        container.addChild(list);
        
        // Add exit hotkey.
        int width2 = itemFont.stringWidth(texts[6].toString(), 0);
        TextItem button = new TextItem(container, width - (width2 + 6), height - footerHeight, width2, footerHeight, Widget.ALIGN_LEFT, Widget.ALIGN_VCENTER);
        button.setFont(itemFont);
        button.setText(texts[6].toString());
        button.pendingId = 1009;
        button.register(-7);
        container.addChild(button);
        
        // One-pixel widget added only in cheat mode.
        if (cheatsEnabled) {
            ChapterKeySelector selector = new ChapterKeySelector(container, 0, 0, 1, 1, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
            container.addChild(selector);
        }
        
        // Show view.
        canvas.setActive(true);
        return list;
    }
    
    /**
     * Builds the main menu: four single-entry groups firing 1030 to 1033, plus an exit hotkey
     * firing 1020 on its own layer 3.
     */
    public final static void buildMainMenu(GameCanvas canvas, int width, int height) {
        // Load standard fonts.
        FontStyle smallFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_0);
        FontStyle titleFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_8);
        FontStyle headerFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_1);
        FontStyle optionFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_4);
        FontStyle itemFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_7);
        FontStyle highlightFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_2);
        FontStyle dimFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_3);
        TextRecord[] texts = (TextRecord[])GameSave.registry.get(GameSave.BOXED_5);
        GameSave game = (GameSave)GameSave.registry.get(GameSave.BOXED_12);
        
        // Add background.
        ViewGroup container = new ViewGroup(canvas);
        canvas.addItem(0, container);
        
        int footerHeight = headerFont.getHeight() + 3;
        game.addBackground(container, 0, 0, width, height - footerHeight);
        
        // Draw menu title.
        container = new ViewGroup(canvas);
        canvas.addItem(1, container);
        
        int top = addTitleLabel(container, titleFont, width, texts[0].toString());
        
        // Add label to middle.
        LabelWidget label = new LabelWidget(container, 0, top, width, headerFont.getHeight() + 5,
                Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
        label.setCaption(texts[5].toString());
        label.setFont(smallFont);
        container.addChild(label);
        
        // Add arrow to footer.
        ColorPanel footer = new ColorPanel(container, 0, height - footerHeight, width, footerHeight,
                Widget.ALIGN_HCENTER, Widget.ALIGN_BOTTOM);
        footer.setColor(0x000000);
        container.addChild(footer);
        
        ScrollArrows arrow = new ScrollArrows(container, 0, footer.y + 1, width, footer.height - 2,
                Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
        arrow.color = 0xFF9F00;
        container.addChild(arrow);
        
        // Add list to middle.
        int middle = height - (top + label.height + footer.height + 3);
        SelectList list = new SelectList(container, 0, label.height + top, width, middle, Widget.ALIGN_HCENTER, Widget.ALIGN_TOP);
        list.gap = 6;
        
        OptionList group = new OptionList(1, highlightFont, optionFont, dimFont, 0, 3, 0xFF9F00, true);
        group.setItem(0, texts[7].toString(), 1030, true);
        list.addItem(group);
        
        group = new OptionList(1, highlightFont, optionFont, dimFont, 0, 3, 0xFF9F00, true);
        group.setItem(0, texts[8].toString(), 1031, true);
        list.addItem(group);
        
        group = new OptionList(1, highlightFont, optionFont, dimFont, 0, 3, 0xFF9F00, true);
        group.setItem(0, texts[9].toString(), 1032, true);
        list.addItem(group);
        
        group = new OptionList(1, highlightFont, optionFont, dimFont, 0, 3, 0xFF9F00, true);
        group.setItem(0, texts[30].toString(), 1033, true);
        list.addItem(group);
        
        list.setArrows(arrow);
        
        container.addChild(list);
        
        // Hotkey layer.
        container = new ViewGroup(canvas);
        canvas.addItem(3, container);
        
        // Add exit hotkey.
        int width2 = itemFont.stringWidth(texts[1].toString(), 0);
        // Button height comes from the item font, not the footer, and the button sits flush with
        // the screen bottom.
        int buttonHeight = itemFont.getHeight() + 3;
        TextItem button = new TextItem(container, width - (width2 + 6), height - buttonHeight, width2, buttonHeight, Widget.ALIGN_LEFT, Widget.ALIGN_VCENTER);
        button.setFont(itemFont);
        button.setText(texts[1].toString());
        button.pendingId = 1020;
        button.register(-7);
        container.addChild(button);
        
        // Show view.
        canvas.setActive(true);
    }
    
    /**
     * All content comes from DialogPanel, which is given the page index, the pages and the two
     * strings.
     */
    public final static void showMessage(GameCanvas canvas, int width, int height, TextRecord[] pages,
            int page, String name, String version) {
        canvas.addItem(0, new DialogPanel(canvas, 0, 0, width, height, page, pages, name, version));
        canvas.setActive(true);
    }
    
    /**
     * Builds the result screen for an elapsed time. gameOver adds a wrapped message list and makes
     * the hotkey fire 1020 instead of 1010.
     */
    public final static void showTimeResult(GameCanvas canvas, int width, int height, int milliSeconds,
            boolean gameOver) {
        // Get size and fonts.
        FontStyle titleFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_8);
        FontStyle smallFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_0);
        FontStyle headerFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_1);
        FontStyle itemFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_7);
        TextRecord[] texts = (TextRecord[])GameSave.registry.get(GameSave.BOXED_5);
        GameSave game = (GameSave)GameSave.registry.get(GameSave.BOXED_12);
        
        ViewGroup container = new ViewGroup(canvas);
        canvas.addItem(0, container);
        
        int footerHeight = headerFont.getHeight() + 3;
        game.addBackground(container, 0, 0, width, height - footerHeight);
        
        container = new ViewGroup(canvas);
        canvas.addItem(1, container);
        
        int top = addTitleLabel(container, titleFont, width, texts[0].toString());
        
        // Print the time to container.
        LabelWidget label = new LabelWidget(container, 0, (height >> 1) - (top << 1), width, top,
                Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
        label.setFont(smallFont);
        TextRecord record = texts[21];
        // Minutes and zero-padded seconds: 125000 ms gives 2 and "05".
        record.setExtraInt(0, milliSeconds / 60000);
        int seconds = (milliSeconds % 60000) / 1000;
        String addin = 10 > seconds ? "0" : "";
        record.setExtra(1, new StringBuffer().append(addin).append(seconds).toString());
        label.setCaption(record.toString());
        
        container.addChild(label);
        
        label = new LabelWidget(container, 0, (height >> 1) - top, width, top,
                Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
        label.setFont(smallFont);
        record = texts[32];
        // Total tenths of a second: 125000 ms gives 1250.
        record.setExtraInt(0, milliSeconds / 100);
        label.setCaption(record.toString());
        container.addChild(label);
        
        ColorPanel footer = new ColorPanel(container, 0, height - footerHeight, width, footerHeight,
                Widget.ALIGN_HCENTER, Widget.ALIGN_BOTTOM);
        footer.setColor(0x000000);
        container.addChild(footer);
        
        ScrollArrows arrow;
        // Only the game-over screen gets scroll arrows and a message list in the lower half.
        if (gameOver) {
            // Add list to middle.
            arrow = new ScrollArrows(container, footer.x, footer.y + 1, width, footer.height - 2,
                    Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
            arrow.color = 0xFF9F00;
            container.addChild(arrow);
            
            // The list runs from mid-screen down to the footer: height 320 and a 15 px footer
            // leave 145.
            int bottomMargin = height - ((height >> 1) + footerHeight);
            TextWrapper lines = new TextWrapper(texts[29].toString());
            SelectList list = new SelectList(container, 6, height >> 1, width - 12,
                    bottomMargin, Widget.ALIGN_HCENTER, Widget.ALIGN_TOP);
            list.setArrows(arrow);
            String message = lines.nextLine(smallFont, 0, list.width);
            // nextLine returns null once the text is used up, which ends the loop.
            for ( ; null != message; ) {
                TextEntry li = new TextEntry(smallFont, 0, 3);
                li.text = message;
                list.addItem(li);
                message = lines.nextLine(smallFont, 0, list.width);
            }
            container.addChild(list);
        }
        
        // Add 'return to game' hotkey.
        int width2 = itemFont.stringWidth(texts[22].toString(), 0);
        // Placed at x 6, on the left of the footer.
        TextItem button = new TextItem(container, 6, height - footerHeight, width2, footerHeight, Widget.ALIGN_RIGHT, Widget.ALIGN_VCENTER);
        button.setFont(itemFont);
        button.setText(texts[22].toString());
        // Game over routes to 1020, the id the main menu's exit hotkey also uses; otherwise the id
        // is 1010.
        if (!gameOver) {
            button.pendingId = 1010;
        } else {
            button.pendingId = 1020;
        }
        button.register(-6);
        button.register(Canvas.FIRE);
        button.register(Canvas.KEY_NUM5);
        container.addChild(button);
        
        // Show dialog.
        canvas.setActive(true);
    }
    
    /**
     * Shows the three-image AnimatedWidget full screen with a 1000 ms frame delay. game is set as
     * its loader before the widget is added, since its step calls loader.loadNextResources.
     */
    public final static void showAnimatedSplash(GameCanvas canvas, int width, int height, GameSave game,
            Image frame0, Image frame1, Image frame2) {
        ViewGroup container = new ViewGroup(canvas);
        canvas.addItem(0, container);
        
        AnimatedWidget splash = new AnimatedWidget(container, 0, 0, width, height,
                1, 2, frame0, frame1, frame2, 1000);
        splash.loader = game;
        container.addChild(splash);
        canvas.setActive(true);
    }
    
    /**
     * Builds a text box anchored to the screen bottom on layer 9999: wrapped text lines, then an
     * optional row with the yes label on the left and the no label on the right. Passing -1 as an
     * action omits that button.
     */
    public final static void showTextDialog(GameCanvas canvas, int width, int height, String text,
            int yesAction, String yesLabel, int noAction, String noLabel) {
        FontStyle font = (FontStyle)GameSave.registry.get(GameSave.BOXED_7);
        // Setup view.
        int leftMargin = 6;
        int contentWidth = width - (leftMargin << 1);
        // Build wrapped text.
        TextWrapper wrapper = new TextWrapper(text);
        
        Vector lines = new Vector();
        for ( ; null != wrapper; ) {
            // The wrapping width is the content width less two more margins, width - 24 in total.
            String line = wrapper.nextLine(font, 0, contentWidth - (leftMargin << 1));
            if (null != line) {
                lines.addElement(line);
            } else {
                // Nulling the wrapper is what ends the loop once no line is left.
                wrapper = null;
            }
        }
        int totalLines = lines.size();
        // Box height is one row per line plus a button row, each row font height + 3, plus 6.
        // Three lines with a 12 px font give 66, so top is height - 66.
        int top = height - ((totalLines + 1) * (font.getHeight() + 3) + leftMargin);
        
        Container dialog = new ViewGroup(canvas);
        canvas.addItem(9999, dialog);
        
        ColorPanel background = new ColorPanel(dialog, 0, top, width, (totalLines + 1)
            * (font.getHeight() + 3) + leftMargin, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
        background.setColor(0x000000);
        dialog.addChild(background);
        
        
        // The text area holds only the lines, leaving the last row for the buttons.
        int innerHeight = totalLines * (font.getHeight() + 3) + 3;
        SelectList content = new SelectList(dialog, leftMargin, top + 3,
                contentWidth, innerHeight, Widget.ALIGN_LEFT, Widget.ALIGN_TOP);
        content.gap = 6;
        for (int i = 0; totalLines > i; ++i) {
            TextEntry item = new TextEntry(font, 0, 3);
            item.text = (String)lines.elementAt(i);
            
            content.addItem(item);
        }
        
        dialog.addChild(content);
        
        if (-1 != noAction) {
            int labelWidth = font.stringWidth(noLabel, 0);
            // Buttons sit on the box's last row: top + box height - (font height + 3).
            TextItem no = new TextItem(dialog, width - (labelWidth + leftMargin), top + (totalLines + 1) * (font.getHeight() + 3) + leftMargin - (font.getHeight() + 3), labelWidth, font.getHeight(), Widget.ALIGN_LEFT, Widget.ALIGN_VCENTER);
            no.setFont(font);
            no.setText(noLabel);
            no.pendingId = noAction;
            no.register(-7);
            dialog.addChild(no);
        }
        
        if (-1 != yesAction) {
            int labelWidth = font.stringWidth(yesLabel, 0);
            TextItem yes = new TextItem(dialog, leftMargin, top + (totalLines + 1) * (font.getHeight() + 3) + leftMargin - (font.getHeight() + 3), labelWidth, font.getHeight(), Widget.ALIGN_RIGHT, Widget.ALIGN_VCENTER);
            yes.setFont(font);
            yes.setText(yesLabel);
            yes.pendingId = yesAction;
            yes.register(-6);
            yes.register(Canvas.FIRE);
            yes.register(Canvas.KEY_NUM5);
            dialog.addChild(yes);
        }
        
        // Covers the same rectangle as the black background, in red.
        HighlightBox highlight = new HighlightBox(dialog, 0, top, width, (totalLines + 1)
            * (font.getHeight() + 3) + leftMargin, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
        highlight.setColor(0xFF0000);
        dialog.addChild(highlight);
        
        // Unlike the other builders, this activates the dialog group, not the canvas.
        dialog.setActive(true);
    }
    
    // Wrapped lines of text added to a list.
    public final static void addLines(SelectList list, FontStyle font, String text) {
        // Each wrapped line, at most list.width wide, becomes one TextEntry.
        TextWrapper lines = new TextWrapper(text);
        for (String line = lines.nextLine(font, 0, list.width); null != line;
                line = lines.nextLine(font, 0, list.width)) {
            TextEntry item = new TextEntry(font, 0, 3);
            item.text = line;
            list.addItem(item);
        }
    }
    
    // Label at top of all menu screens.
    public final static int addTitleLabel(Container container, FontStyle font, int width, String title) {
        // The banner is font height + 10 tall; callers use the returned height as the y where
        // their content starts.
        int height = font.getHeight() + 10;
        ColorPanel banner = new ColorPanel(container, 0, 0, width, height, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
        banner.setColor(0x530901);
        banner.setFont(font);
        banner.setCaption(title);
        container.addChild(banner);
        return height;
    }
}
