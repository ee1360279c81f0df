package unnamed;

public final class PlayerInfoBar extends InfoBar
{

    /**
     * The portrait, its frame the current side.
     */
    private IconWidget portrait;

    /**
     * Creates the bar under the map: portrait, name, selected item and lives.
     * @param canvas The owning canvas.
     * @param originX The left bound.
     * @param originY The top bound.
     * @param sizeX The screen width.
     * @param sizeY The screen height.
     */
    public PlayerInfoBar(GameCanvas canvas, int originX, int originY, int sizeX, int sizeY)
    {

        // Initialize the InfoBar.
        super(canvas, originX, originY, sizeX, sizeY);
    }

    /**
     * Loading takes three calls. The first loads drawable 0 and the second loads drawable 1; each
     * returns early and repaints if the bar is active. Only the third call builds the widgets,
     * which need both drawables.
     */
    public final void load() throws Exception
    {

    	// Load and register the various tiles.
    	if (null == TileCache.defaultTile)
        {
    		TileCache.defaultTile =
    			((GameSave)GameSave.registry.get(GameSave.BOXED_12)).loadEntity(0);
        	if (active)
        	{
            	markDirty(originX, originY, sizeX, sizeY);
        	}
    		return;
        }
    	else if (null == TileCache.emptyTile)
        {
    		TileCache.emptyTile =
    			((GameSave)GameSave.registry.get(GameSave.BOXED_12)).loadEntity(1);
        	if (active)
        	{
            	markDirty(originX, originY, sizeX, sizeY);
        	}
    		return;
        }

        // Load the title font style and font text records.
        FontStyle fontStyle = ((FontStyle)GameSave.registry.get(GameSave.BOXED_1));
        TextRecord[] fontText = ((TextRecord[])GameSave.registry.get(GameSave.BOXED_5));
		FrameSet tile2 = (FrameSet) GameSave.registry.get(GameSave.BOXED_10);
		FrameSet tile3 = (FrameSet) GameSave.registry.get(GameSave.BOXED_11);

        // Create the background rect from the size and color.
        ColorPanel background = new ColorPanel(this, originX, originY, sizeX, sizeY, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
        background.setColor(0x00EDD5AD);
        addChild(background);

        // Compute the vertical offset as the height of the tile.
        int tileOffset = (null != tile2) ? tile2.getHeight2() : 0;

        // Create and register the background, if there is one.
        if (null != tile3)
		{

            // Create the background tiled background and register it.
            IconWidget background2 = new TiledBackground(this, originX, originY, sizeX, sizeY, Widget.ALIGN_LEFT, Widget.ALIGN_TOP);
            background2.setIcon(tile3);
            background2.setFrame(0);
            addChild(background2);

			// Create the top-level tiled background and register it.
			IconWidget background4 = new TiledBackground(this, originX, originY,
				sizeX, tileOffset, Widget.ALIGN_LEFT, Widget.ALIGN_TOP);
            background4.setIcon(tile2);
            background4.setFrame(1);
			addChild(background4);

        }

        // Create the portrait, its frame tracking the side.
        portrait = new IconWidget(this, originX, originY, TileCache.emptyTile.getWidth2(), sizeY, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
        portrait.setIcon(TileCache.emptyTile);
        addChild(portrait);

		// Create and register the title panel.
		titleLabel = new LabelWidget(this, originX + TileCache.emptyTile.getWidth2() + 6,
			originY + tileOffset, sizeX - (TileCache.emptyTile.getWidth2() +
				TileCache.defaultTile.getWidth2() + 12),
			fontStyle.getHeight(), Widget.ALIGN_LEFT, Widget.ALIGN_VCENTER);
		titleLabel.setFont(fontStyle);
		titleLabel.setCaption(title);
		addChild(titleLabel);

        // Create the display panel for the selected item.
        bar = new IconWidget(this, originX + sizeX - (TileCache.defaultTile.getWidth2() + 6),
            originY, TileCache.defaultTile.getWidth2(), sizeY, 4, 1);
        bar.setIcon(TileCache.defaultTile);
        bar.setFrame(-1);
        addChild(bar);

		// Create and register the hint panel.
		LabelWidget hintLabel = new LabelWidget(this, originX + TileCache.emptyTile.getWidth2() + 6,
			originY + tileOffset + fontStyle.getHeight() + 1,
			fontStyle.stringWidth(fontText[23].toString(), 0),
			fontStyle.getHeight(), Widget.ALIGN_LEFT, Widget.ALIGN_VCENTER);
		hintLabel.setFont(fontStyle);
		hintLabel.setCaption(fontText[23].toString());
		addChild(hintLabel);

		// Create and register the value panel.
		valueLabel = new LabelWidget(this, originX +
			TileCache.emptyTile.getWidth2() +
			fontStyle.stringWidth(fontText[23].toString(), 0) + 2,
			originY + tileOffset + fontStyle.getHeight() + 1,
			fontStyle.stringWidth(fontText[23].toString(), 0),
			fontStyle.getHeight(), Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
		valueLabel.setFont(fontStyle);
		addChild(valueLabel);

        // Deactivate the bar.
        setActive(false);

    }

    /**
     * Sets the character shown.
     * @param side The side, the portrait frame.
     * @param title The character's name.
     */
    public final void setTitle(int side, String title)
    {

        // If the title is unset or differs, update the title.
        if ((null == this.title) || !(this.title.equals(title)))
        {

            // Store the title.
            this.title = title;

            // If the label exists, set its caption.
            if (null != titleLabel)
			{
                titleLabel.setCaption(this.title);
			}

        }

        // If the frame panel exists, update its frame.
        if (null != portrait)
        {
            portrait.setFrame(side);
        }

    }

}
