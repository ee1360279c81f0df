/*
 * Journal panel that shows one entry of the world player's queue per page, with each entry's label
 * wrapped into lines. setSource or a page event calls refresh, which clamps the page index, clears
 * the list and starts a TextWrapper; collectDirty then adds one wrapped line per call until the
 * wrapper runs out. load must run before setSource or any page event, because refresh uses the
 * list and buttons without null checks.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Dialog panel showing one page of text at a time with previous and next
 * buttons.
 */
public final class JournalPanel extends Panel implements Updatable
{
    private IsoMapScreen listener;
    private TextItem     prevButton;
    private TextItem     nextButton;
    private SelectList   scrollBar;
    private FontStyle    font;
    
    /**
     * Index into source.player.queue of the page shown; refresh keeps it in range.
     */
    private int          pageIndex;
    /**
     * Wrapper still feeding lines of the current page; null once the page is fully added or the
     * panel is closed.
     */
    private TextWrapper  pageText;
    private GameWorld    source;


    /**
     * Constructor.
     */
    public JournalPanel( GameCanvas canvas, int x, int y, int w, int h,
            IsoMapScreen listener ) {
        super( canvas, x, y, w, h );
        this.listener = listener;
        this.pageIndex = 0;
        this.source = null;
        active = false;
    }


    public final Bounds collectDirty()
            throws Exception {
        Bounds result = super.collectDirty();

        // One line wrapped to the list width is added per call, so a long page fills in over
        // several passes, and each added line marks the whole panel dirty; when nextLine returns
        // null the wrapper is dropped and later calls add nothing.
        if ( active && null != pageText ) {

            // Add the next wrapped line of the current page:
            String line = pageText.nextLine( font, 0, scrollBar.width );

            if ( null != line ) {
                TextEntry item = new TextEntry( font, 0, 3 );
                item.text = line;

                scrollBar.addItem( item );

                if ( null == result ) {
                    result = new Bounds( originX, originY, sizeX, sizeY );
                }
                else {
                    result.union( originX, originY, sizeX, sizeY );
                }
            }
            else pageText = null;
        }
        return result;
    }


    /**
     * Handle events local to this widget.
     * Other events are ignored.
     */
    public final void postEvent( int code, Object sender ) {

        // Page events drop the unfinished wrapper before refresh builds a new one; refresh clamps
        // the changed index, so previous on page 0 stays on page 0.
        switch( code ) {

            // Close:
            case 1100:
                if ( null != listener ) listener.beginSelection();
                pageText = null;
                break;

            // Previous page:
            case 1103:
                pageText = null;
                --pageIndex;
                refresh();
                break;

            // Next page:
            case 1104:
                pageText = null;
                ++pageIndex;
                refresh();
                break;
        }
    }


    /**
     * Sets widget active or inactive.
     * Deactivating clears the page list and the source.
     */
    public final void setActive( boolean active ) {
        super.setActive( active );

        // Activating only hides the previous button on page 0; deactivating a loaded panel empties
        // the list and forgets page and source, so the next setSource starts at page 0.
        if ( this.active || null == scrollBar ) {
            if ( 0 == pageIndex ) {
                prevButton.setVisible( false );
            }
        }
        else {
            scrollBar.clear();
            pageIndex = 0;
            source = null;
        }
    }


    public final void load()
            throws Exception {

        // Widgets are built once; a non-null list marks the panel as loaded, which is also what
        // isFinished reports.
        if ( null == scrollBar ) {
            font = ( FontStyle )GameSave.registry.get( GameSave.BOXED_1 );

            FontStyle bodyFont = ( FontStyle )GameSave.registry.get(
                GameSave.BOXED_7 );

            TextRecord[] buttonNames = ( TextRecord[] )GameSave.registry.get(
                GameSave.BOXED_5 );

            GameSave app = ( GameSave )GameSave.registry.get(
                GameSave.BOXED_12 );

            // The control bar height is the body font height plus 3; a 12-pixel font gives a
            // 15-pixel bar at the bottom, and the background fills the rest.
            int h = bodyFont.getHeight() + 3;

            app.addBackground( this, this.originX, this.originY,
                this.sizeX, this.sizeY - h );

            // Control bar:

            ColorPanel base = new ColorPanel( this, this.originX, this.originY +
                this.sizeY - h, this.sizeX, h, Widget.ALIGN_HCENTER, Widget.ALIGN_BOTTOM
            );
            base.setColor( 0x000000 );
            this.addChild( base );

            // The list is inset 6 pixels on each side and sits between the title height and the
            // bar.
            scrollBar = new SelectList( this, this.originX + 6,
                this.originY + MenuScreens.titleHeight,
                    this.sizeX - 12, this.sizeY - ( h +
                        MenuScreens.titleHeight
                    ),
                        Widget.ALIGN_LEFT, Widget.ALIGN_TOP
            );
            scrollBar.gap = 6;
            this.addChild( scrollBar );

            ScrollArrows indicator = new ScrollArrows( this, this.originX,
                base.y + 1, this.sizeX, base.height - 2, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER
            );
            indicator.color = 0xFF9F00;

            scrollBar.setArrows( indicator );
            this.addChild( indicator );

            
            int w = bodyFont.stringWidth( buttonNames[ 1 ].
                toString(), 0
            );
            // Placed at sizeX - (w + 6), so its text ends 6 pixels before sizeX; it posts 1103,
            // previous page, on key code -7.
            prevButton = new TextItem( this, this.sizeX - ( w + 6 ),
                this.originY + this.sizeY - h, w, h, Widget.ALIGN_LEFT, Widget.ALIGN_VCENTER
            );
            prevButton.setFont( bodyFont );
            prevButton.setText( buttonNames[ 1 ].toString() );

            prevButton.pendingId = 1103;
            prevButton.register( -7 );
            this.addChild( prevButton );

            w = bodyFont.stringWidth( buttonNames[ 22 ].
                toString(), 0
            );
            // The next button starts 6 pixels in and posts 1104, next page, on key code -6; -6 and
            // -7 are the codes mapKeyCode treats as soft keys.
            nextButton = new TextItem( this, 6, this.originY + this.sizeY - h,
                w, h, Widget.ALIGN_RIGHT, Widget.ALIGN_VCENTER
            );
            nextButton.setFont( bodyFont );
            nextButton.setText( buttonNames[ 22 ].toString() );

            nextButton.pendingId = 1104;
            nextButton.register( -6 );
            this.addChild( nextButton );

            // Keys that close the panel:
            Listener closeKeys = new Listener( this, this.originX, this.originY,
                0, 0, 0, 0);
            // A zero-size listener posts 1100, close, for the keys registered below.
            closeKeys.pendingId = 1100;

            closeKeys.register( Canvas.FIRE );
            closeKeys.register( Canvas.KEY_NUM5 );
            closeKeys.register( 57 );
            this.addChild( closeKeys );

            this.setActive( false );
        }
    }


    public final boolean isFinished() {
        return null != scrollBar ? true : false;
    }


    /**
     * Sets game world whose options are shown as pages.
     */
    public final void setSource( GameWorld newSource ) {
        source = newSource;
        refresh();
    }


    private void refresh() {

        if ( null != source ) {
            Vector options = source.player.queue;

            scrollBar.clear();

            // Clip page index:

            if ( 0 > pageIndex ) pageIndex = 0;

            else if ( options.size() <= pageIndex ) { 
                // Clamps to the last entry, or to 0 for an empty queue; with 3 entries an index of
                // 5 becomes 2.
                pageIndex = Math.max( 0, options.size() - 1 );
            }

            // Display results:

            if ( pageIndex < options.size() ) {

                Actor a = ( Actor )options.elementAt( pageIndex );

                String label = a.message.getLabel( source );
                pageText = new TextWrapper( label );

                if ( active ) {
                    markDirty( this.originX, this.originY,
                        this.sizeX, this.sizeY
                    );
                }
            }

            // Enable/disable page buttons:

            if ( 0 == pageIndex ) {
                prevButton.setVisible( false );
            }
            else prevButton.setVisible( true );

            // Next is hidden on the last page and previous on the first, so a one-entry queue
            // hides both.
            if ( options.size() - 1 == pageIndex ) {
                nextButton.setVisible( false );
            }
            else nextButton.setVisible( true );
        }
    }
}
