package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The level's loading and intro panel: the chapter title and text and the
 * loading progress. A new chapter's intro waits for a key, then hands over to play.
 */
public final class MenuPanel extends Panel
{
    /** True while a loaded intro waits for the key that starts play. */
    public boolean            finished;

    private final IsoMapScreen map;
    private final FontStyle    font;
    private final ColorPanel   banner;
    private final SelectList   body;
    private final LabelWidget  status;
    private final ProgressBar progress;

    private int                chapter;
    private int                step;
    private int                tileCount;
    private int                tilesLoaded;


    public MenuPanel( GameCanvas canvas, int x, int y, int w, int h,
            IsoMapScreen map ) {
        super( canvas, x, y, w, h );
        this.map = map;
        this.chapter = -1;
        this.finished = false;

        FontStyle titleFont = ( FontStyle )GameSave.registry.get( GameSave.BOXED_8 );
        FontStyle itemFont = ( FontStyle )GameSave.registry.get( GameSave.BOXED_7 );
        TextRecord[] texts = ( TextRecord[] )GameSave.registry.get( GameSave.BOXED_5 );
        GameSave game = ( GameSave )GameSave.registry.get( GameSave.BOXED_12 );
        font = ( FontStyle )GameSave.registry.get( GameSave.BOXED_0 );

        // Each footer strip is one item-font line plus 3 pixels. The status line and the black
        // base each take one strip at the bottom.
        int footer = itemFont.getHeight() + 3;
        int top = titleFont.getHeight() + 10;
        game.addBackground( this, x, y, w, h - footer );

        banner = new ColorPanel( this, x, y, w, top, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER );
        banner.setColor( 0x530901 );
        banner.setFont( titleFont );
        addChild( banner );

        // The body fills what is left between the banner and the two footer strips, less 6 pixels
        // of gaps. Example: top 20 and footer 12 give h - 50.
        body = new SelectList( this, x + 6, y + top + 3, w - 12,
            h - ( top + ( footer << 1 ) + 6 ), Widget.ALIGN_LEFT, Widget.ALIGN_TOP );
        body.gap = 6;
        addChild( body );

        status = new LabelWidget( this, x, y + h - ( footer << 1 ), w, footer, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER );
        status.setFont( font );
        addChild( status );

        ColorPanel base = new ColorPanel( this, x, y + h - footer, w, footer, Widget.ALIGN_HCENTER, Widget.ALIGN_BOTTOM );
        base.setColor( 0x000000 );
        addChild( base );

        // The start label's width sizes the progress bar, so that the bar and the label share the
        // base strip.
        String label = texts[ 22 ].toString();
        int labelWidth = itemFont.stringWidth( label, 0 );
        progress = new ProgressBar( this, x + 3, base.y + 3,
            w - ( labelWidth + 15 ), footer - 6, Widget.ALIGN_LEFT, Widget.ALIGN_VCENTER );
        progress.setColor( 0xFF9F00 );
        addChild( progress );

        // Starts play once the intro is loaded.
        TextItem start = new TextItem( this, w - ( labelWidth + 6 ), base.y,
            labelWidth, footer, Widget.ALIGN_LEFT, Widget.ALIGN_VCENTER );
        start.setFont( itemFont );
        start.setText( label );
        start.pendingId = 1100;
        start.register( -6 );
        start.register( Canvas.FIRE );
        start.register( Canvas.KEY_NUM5 );
        addChild( start );
    }


    /**
     * Starts play when the loaded intro's key is pressed.
     */
    public final void postEvent( int code, Object data ) {
        // Only the start key counts, and only once a new chapter's intro is shown and loading has
        // reached its last step, 5.
        if ( 1100 == code && finished && 5 == step ) {
            finished = false;
            map.beginSelection();
        }
    }


    /**
     * Shows the loading step (0 to 5) and its text, texts[14 + step].
     */
    public final void setMode( int newStep, TextRecord[] texts ) {
        // Step 0 begins a new load, so the tile counts from the previous load are dropped.
        if ( 0 == newStep ) {
            tileCount = 0;
            tilesLoaded = 0;
        }
        step = newStep;
        status.setCaption( texts[ 14 + step ].toString() );
        showProgress();
    }


    /**
     * Shows the chapter's title and text; a new chapter's intro waits for a key.
     */
    public final void requestText( int level, String text, String title ) {
        banner.setCaption( title );
        body.clear();
        MenuScreens.addLines( body, font, text );
        // Only a change of chapter waits for the key. The chapter is level / 100, so level 203 is
        // chapter 2. Because chapter starts at -1, the first level shown always waits.
        finished = chapter != level / 100;
        chapter = level / 100;
    }


    /**
     * Sets the number of tiles to load.
     */
    public final void setTileCount( int count ) {
        tileCount = count;
        tilesLoaded = 0;
        showProgress();
    }


    /**
     * Counts one more tile loaded.
     */
    public final void tileLoaded() {
        ++tilesLoaded;
        showProgress();
    }


    private void showProgress() {
        // The five loading steps and the tiles share one bar. Example: 20 tiles, step 3 and 10
        // tiles loaded show 13 of 25. The bar is full only at step 5 with every tile loaded.
        progress.setMax( 5 + tileCount );
        progress.setValue( step + tilesLoaded );
    }
}
