package unnamed;

/**
 * An info page from hlp.dat: Help, About, Credits, Legal or the score page,
 * with a key back to the menu it came from.
 */
public final class DialogPanel extends Panel
{
    /** Menu text of each page's title, pages 4 to 8. */
    private static final int[] TITLES = { 7, 8, 9, 30, 28 };


    /**
     * @param page    The screen state, 4 (Help) to 8 (score page).
     * @param pages   The hlp.dat records, one per page.
     * @param name    Filled into the page's first extra.
     * @param version Filled into the page's second extra.
     */
    public DialogPanel( GameCanvas canvas, int x, int y, int w, int h, int page,
            TextRecord[] pages, String name, String version ) {
        // The page must be 4 to 8: both TITLES and pages are indexed by page - 4, and any other
        // value is out of range.
        super( canvas, x, y, w, h );

        FontStyle titleFont = ( FontStyle )GameSave.registry.get( GameSave.BOXED_8 );
        FontStyle font = ( FontStyle )GameSave.registry.get( GameSave.BOXED_0 );
        FontStyle itemFont = ( FontStyle )GameSave.registry.get( GameSave.BOXED_7 );
        TextRecord[] texts = ( TextRecord[] )GameSave.registry.get( GameSave.BOXED_5 );
        GameSave game = ( GameSave )GameSave.registry.get( GameSave.BOXED_12 );

        // The footer is one item-font line plus 3 pixels. The background stops above it, so the
        // black bar is not painted over.
        int footer = itemFont.getHeight() + 3;
        game.addBackground( this, x, y, w, h - footer );
        int top = MenuScreens.addTitleLabel( this, titleFont, w,
            texts[ TITLES[ page - 4 ] ].toString() );

        ColorPanel base = new ColorPanel( this, x, y + h - footer, w, footer, Widget.ALIGN_HCENTER, Widget.ALIGN_BOTTOM );
        base.setColor( 0x000000 );
        addChild( base );

        ScrollArrows arrow = new ScrollArrows( this, x, base.y + 1, w, footer - 2, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER );
        arrow.color = 0xFF9F00;
        addChild( arrow );

        // The page text, scrolled with 2 and 8.
        SelectList list = new SelectList( this, x + 6, y + top + 3, w - 12,
            h - ( top + footer + 6 ), Widget.ALIGN_LEFT, Widget.ALIGN_TOP );
        TextRecord record = pages[ page - 4 ];
        // The extras are set before toString, so the name and version appear in the text added
        // below.
        record.setExtra( 0, name );
        record.setExtra( 1, version );
        MenuScreens.addLines( list, font, record.toString() );
        list.setArrows( arrow );
        addChild( list );

        String label = texts[ 1 ].toString();
        int labelWidth = itemFont.stringWidth( label, 0 );
        // The button is right aligned with a 6 pixel margin. For example, w 176 and labelWidth 30
        // put it at 140.
        TextItem back = new TextItem( this, w - ( labelWidth + 6 ), base.y,
            labelWidth, footer, Widget.ALIGN_LEFT, Widget.ALIGN_VCENTER );
        back.setFont( itemFont );
        back.setText( label );
        // The score page sends 1020 instead of 1007 when closed. Key -7 triggers it.
        back.pendingId = ( 8 == page ) ? 1020 : 1007;
        back.register( -7 );
        addChild( back );
    }
}
