/*
 * A status panel that builds itself over two load calls. The first caches a default tile set, and
 * the second lays out a background, an optional tiled pattern and banner, a title label, an icon
 * for the selected actor, and a fixed caption with a counter value beside it. The setters change
 * captions and the icon frame only once those widgets exist.
 */
package unnamed;

public class InfoBar extends Panel implements Updatable {

    public String title;

    public LabelWidget titleLabel;
    public IconWidget bar;
    public LabelWidget valueLabel;

    public InfoBar(GameCanvas canvas, int x, int y, int w, int h) {
        super(canvas, x, y, w, h);
        this.active = false;
    }

    /**
     * The first call only fills TileCache.defaultTile, and a later call builds the widgets that
     * depend on it; isFinished turns true after the second.
     */
    public void load() throws Exception {
        ColorPanel c;
        FontStyle font;
        TextRecord[] displayText;
        FrameSet banner, rainbow;
        GameSave heart;
        LabelWidget scoreLabel;

        int bannerHeight = 0;

        if (null == TileCache.defaultTile) {
            heart = (GameSave) GameSave.registry.get(GameSave.BOXED_12);
            TileCache.defaultTile = heart.loadEntity(0);
            
            if (this.active) {
                // Repaints the whole panel when it is already showing.
                this.markDirty(this.originX, this.originY, this.sizeX, this.sizeY);
            }
        } else {
            font = (FontStyle) GameSave.registry.get(GameSave.BOXED_1);
            displayText = (TextRecord[]) GameSave.registry.get(GameSave.BOXED_5);

            banner = (FrameSet) GameSave.registry.get(GameSave.BOXED_10);
            rainbow = (FrameSet) GameSave.registry.get(GameSave.BOXED_11);

            c = new ColorPanel(this, this.originX, this.originY, this.sizeX,
                this.sizeY, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
            c.setColor(0x00EDD5AD);
            addChild(c);
            // With no banner set, the banner height is 0 and the labels start at the panel top.
            bannerHeight = banner != null ? banner.getHeight2() : 0;
            // When the pattern set exists, its frame 0 tiles the whole panel and banner frame 1
            // tiles a strip of banner height across the top.
            if (null != rainbow) {
                IconWidget bs = new TiledBackground(this, this.originX, this.originY, this.sizeX,
                    this.sizeY, Widget.ALIGN_LEFT, Widget.ALIGN_TOP);
                bs.setIcon(rainbow);
                bs.setFrame(0);
                addChild(bs);

                bs = new TiledBackground(this, this.originX, this.originY, this.sizeX,
                    bannerHeight, Widget.ALIGN_LEFT, Widget.ALIGN_TOP);
                bs.setIcon(banner);
                bs.setFrame(1);
                addChild(bs);
            }

            // The title sits 6 pixels in from the left, and its width leaves room for the icon
            // plus 12 pixels of margin.
            this.titleLabel = new LabelWidget(this,
                this.originX + 6,
                this.originY + bannerHeight,
                this.sizeX - (TileCache.defaultTile.getWidth2() + 12),
                font.getHeight(),
                Widget.ALIGN_LEFT, Widget.ALIGN_VCENTER);

            this.titleLabel.setFont(font);
            this.titleLabel.setCaption(this.title);
            this.addChild(this.titleLabel);

            // The icon is right-aligned with a 6-pixel margin, on the same line as the title.
            // Frame -1 shows no actor.
            this.bar = new IconWidget(this,
                this.originX + this.sizeX - (TileCache.defaultTile.getWidth2() + 6),
                this.originY + bannerHeight,
                TileCache.defaultTile.getWidth2(),
                TileCache.defaultTile.getHeight2(),
                Widget.ALIGN_LEFT, Widget.ALIGN_BOTTOM);
            this.bar.setIcon(TileCache.defaultTile);
            this.bar.setFrame(-1);
            this.addChild(this.bar);

            // The second line starts one pixel below the title line. Its caption is text 23, and
            // the label is as wide as that text.
            scoreLabel = new LabelWidget(this,
                this.originX + 6,
                this.originY + bannerHeight + font.getHeight() + 1,
                font.stringWidth(displayText[23].toString(), 0),
                font.getHeight(),
                Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
            scoreLabel.setFont(font);
            scoreLabel.setCaption(displayText[23].toString());
            this.addChild(scoreLabel);

            // The value label starts 2 pixels past the caption's width and shows the counter set
            // by setCounter.
            this.valueLabel = new LabelWidget(this,
                this.originX + font.stringWidth(displayText[23].toString(), 0) + 2,
                this.originY + bannerHeight + font.getHeight() + 1,
                font.stringWidth(displayText[23].toString(), 0),
                font.getHeight(),
                Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);

            this.valueLabel.setFont(font);
            this.addChild(this.valueLabel);
            this.setActive(false);
        }
    }

    public final boolean isFinished() {
        if (null != this.bar) {
            return true;
        }
        return false;
    }

    /**
     * Only a changed title updates the label.
     */
    public void setTitle(int side, String title) {
        if (null == this.title || !this.title.equals(title)) {
            this.title = title;
            if (null != this.titleLabel) {
                this.titleLabel.setCaption(this.title);
            }
        }
    }

    public final void setSelection(Actor actor, TextRecord[] names) {
        if (null != this.bar) {
            if (null == actor) {
                this.bar.setFrame(-1);
            } else {
                // Actor codes start at 1, so code 1 shows icon frame 0.
                this.bar.setFrame(actor.getCode() - 1);
            }
        }
    }

    public final void setCounter(int count) {
        if (null != this.valueLabel) {        
            this.valueLabel.setCaption(Integer.toString(count));
        }
    }

}
