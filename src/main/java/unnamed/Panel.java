package unnamed;

/**
 * Container that represents a visible HUD element.
 */
public abstract class Panel extends Container
{
    /** Position left coordinate on canvas. */
    public final int  originX;
    /** Position top coordinate on canvas. */
    public final int  originY;

    /** Size in pixels. */
    public final int  sizeX;
    /** Size in pixels. */
    public final int  sizeY;


    public Panel( GameCanvas canvas, int x, int y, int w, int h ) {
        super( canvas );

        this.originX = x;
        this.originY = y;
        this.sizeX = w;
        this.sizeY = h;
    }


    /**
     * Sets widget active or inactive and shows or hides its children.
     */
    public void setActive( boolean active ) {

        // Children are shown or hidden on every call, even when the active state is unchanged.
        int length = children.size();

        for ( int i = 0; i < length; ++i ) {
            Widget widget = ( Widget )children.elementAt( i );
            widget.setVisible( active );
        }
        
        // The panel's area is marked for redraw only when the active state actually changes.
        if ( this.active != active ) {
            this.active = active;
            markDirty( this.originX, this.originY, this.sizeX, this.sizeY );
        }
    }
}
