/*
 * Runs the code-entry screen for an item whose message is a ChoiceEntry. load() is called
 * repeatedly until isFinished() is true, and setSelection() must run before any key event. The
 * clue's answer comes from world.extras. Keys 4 and 6 move the cursor along the letter pickers,
 * and the confirm key compares the letters with the answer. On a match the entry is activated and
 * control returns to play through IsoMapScreen.beginSelection().
 */
package unnamed;

/**
 * The code entry screen: shows a queued item's clue and a row of letters,
 * changed with 2 and 8 and picked with 4 and 6. The right code makes the item ready.
 */
public final class GameScreen extends Panel implements Updatable
{
    /** Behind the letter being edited. */
    public static FrameSet    cellImage;
    /** Beside each letter. */
    public static FrameSet    cellSelImage;

    private static final int   MAX_LETTERS = 8;

    private final IsoMapScreen listener;
    private final GameWorld    world;
    private SelectList         clue;
    private CharPicker[]       pickers;
    private ChoiceEntry        entry;
    private String             answer;
    private int                cursor;


    public GameScreen( GameCanvas canvas, int x, int y, int w, int h,
            IsoMapScreen listener, GameWorld world ) {
        super( canvas, x, y, w, h );
        this.listener = listener;
        this.world = world;
        active = false;
    }


    /**
     * Loads the cell images, one per call, then builds the screen.
     */
    public final void load() throws Exception {
        GameSave game = ( GameSave )GameSave.registry.get( GameSave.BOXED_12 );

        // The images are static, so a later instance finds them already loaded and builds on its
        // first call; otherwise each of the first two calls loads one image and returns early.
        if ( null == cellImage ) {
            cellImage = game.loadEntity( 2 );
            return;
        }
        if ( null == cellSelImage ) {
            cellSelImage = game.loadEntity( 3 );
            return;
        }

        FontStyle font = ( FontStyle )GameSave.registry.get( GameSave.BOXED_1 );
        FontStyle itemFont = ( FontStyle )GameSave.registry.get( GameSave.BOXED_7 );
        TextRecord[] texts = ( TextRecord[] )GameSave.registry.get( GameSave.BOXED_5 );

        int footer = itemFont.getHeight() + 3;
        int cellWidth = cellImage.getWidth2() + cellSelImage.getWidth2();
        // Puts the letter row just above the footer, leaving 6 pixels between its bottom and the
        // footer's top.
        int rowY = originY + sizeY - ( footer + cellImage.getHeight2() + 6 );
        game.addBackground( this, originX, originY, sizeX, sizeY - footer );

        clue = new SelectList( this, originX + 6, originY + 6, sizeX - 12,
            rowY - ( originY + 12 ), Widget.ALIGN_LEFT, Widget.ALIGN_TOP );
        clue.gap = 6;
        addChild( clue );

        char[] letters = new char[ 26 ];
        for ( int i = 0; i < letters.length; ++i ) {
            letters[ i ] = ( char )( 'A' + i );
        }
        // Every letter picker is built once, and setSelection shows only as many as the answer has
        // letters.
        pickers = new CharPicker[ MAX_LETTERS ];
        for ( int i = 0; i < MAX_LETTERS; ++i ) {
            // The pickers start 6 pixels from the left edge, each cellWidth + 2 pixels after the
            // last, so picker 3 is at originX + 6 + 3 * (cellWidth + 2).
            pickers[ i ] = new CharPicker( this, originX + 6 + i * ( cellWidth + 2 ),
                rowY, cellWidth, cellImage.getHeight2(), Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER );
            pickers[ i ].setFont( font );
            pickers[ i ].setChars( letters );
            addChild( pickers[ i ] );
        }

        ColorPanel base = new ColorPanel( this, originX, originY + sizeY - footer,
            sizeX, footer, Widget.ALIGN_HCENTER, Widget.ALIGN_BOTTOM );
        base.setColor( 0x000000 );
        addChild( base );

        // The positive left value places the check button at the left edge; the -1 of the next
        // call right-aligns the back button.
        addButton( texts[ 24 ].toString(), 6, 8, 1107, -6, itemFont );
        addButton( texts[ 1 ].toString(), -1, 4, 1100, -7, itemFont );

        // These zero-sized listeners are invisible and only turn key codes into move events.
        Listener move = new Listener( this, originX, originY, 0, 0, 0, 0 );
        move.pendingId = 1105;
        move.register( '4' );
        move.register( 2 );
        addChild( move );
        move = new Listener( this, originX, originY, 0, 0, 0, 0 );
        move.pendingId = 1106;
        move.register( '6' );
        move.register( 5 );
        addChild( move );

        // The screen starts hidden until its owner activates it.
        setActive( false );
    }


    /**
     * The clue list is created only in load()'s final build step, so its presence marks loading as
     * done.
     */
    public final boolean isFinished() {
        return null != clue;
    }


    /**
     * Shows the clue of a queued item's entry and one letter per letter of its code.
     */
    public final void setSelection( Cell behavior ) {
        entry = ( ChoiceEntry )behavior;
        // The answer's length sets how many letters the screen shows and the range the cursor
        // wraps over.
        answer = world.extras[ entry.code ].toString();

        FontStyle font = ( FontStyle )GameSave.registry.get( GameSave.BOXED_1 );
        clue.clear();
        MenuScreens.addLines( clue, font, entry.getLabel( world ) );

        for ( int i = 0; i < MAX_LETTERS; ++i ) {
            pickers[ i ].setEditing( false );
            pickers[ i ].setVisible( i < answer.length() );
        }
        // Editing always restarts at the first letter, but each picker keeps its last chosen
        // letter.
        cursor = 0;
        pickers[ cursor ].setEditing( true );
        markDirty( originX, originY, sizeX, sizeY );
    }


    /**
     * Moves between letters, checks the code, or goes back to play.
     */
    public final void postEvent( int code, Object data ) {
        switch ( code ) {
            case 1105:
            case 1106:
                pickers[ cursor ].setEditing( false );
                // Adding length - 1 modulo length steps left with wrap-around: with 5 letters,
                // cursor 0 becomes (0 + 4) % 5 = 4, and 1106 moves cursor 4 to (4 + 1) % 5 = 0.
                cursor = ( cursor + ( 1105 == code ? answer.length() - 1 : 1 ) )
                    % answer.length();
                pickers[ cursor ].setEditing( true );
                markDirty( originX, originY, sizeX, sizeY );
                break;

            case 1107:
                StringBuffer typed = new StringBuffer();
                for ( int i = 0; i < answer.length(); ++i ) {
                    // Only the visible pickers, the first answer.length(), make up the typed code.
                    typed.append( pickers[ i ].getSelectedChar() );
                }
                // A wrong code leaves the screen open and the letters unchanged.
                if ( answer.equals( typed.toString() ) ) {
                    entry.activate();
                    listener.beginSelection();
                }
                break;

            case 1100:
                // Going back leaves the entry as it was.
                listener.beginSelection();
                break;
        }
    }


    private void addButton( String label, int left, int align, int code, int key,
            FontStyle font ) {
        int labelWidth = font.stringWidth( label, 0 );
        int footer = font.getHeight() + 3;
        // A positive left offset counts from the left edge; any other value right-aligns the label
        // 6 pixels from the right edge.
        TextItem button = new TextItem( this,
            ( 0 < left ) ? originX + left : originX + sizeX - ( labelWidth + 6 ),
            originY + sizeY - footer, labelWidth, footer, align, 2 );
        button.setFont( font );
        button.setText( label );
        button.pendingId = code;
        button.register( key );
        addChild( button );
    }
}
