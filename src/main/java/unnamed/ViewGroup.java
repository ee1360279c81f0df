package unnamed;

/**
 * A group of views.
 */
public final class ViewGroup extends Container
{
    public ViewGroup( GameCanvas canvas ) {
        super( canvas );
    }


    /**
     * Sets group active or inactive and shows or hides its children.
     */
    public final void setActive( boolean active ) {

        int length = children.size();

        // Children are set every call, but the full-canvas dirty mark is added only when active
        // changes.
        for ( int i = 0; i < length; ++i ) {
            Widget widget = ( Widget )children.
                elementAt( i );

            widget.setVisible( active );
        }
        
        if ( this.active != active ) {
            this.active = active;
            markDirty( 0, 0, canvas.getWidth(), canvas.getHeight() );
        }
    }
}
