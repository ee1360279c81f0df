package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws one frame of the shared frame set above an actor, picking the frame from the actor's code.
 */
public final class ActorOverlay extends FrameAnimation {
    
    private Actor actor;
    
    public ActorOverlay(Actor actor) {
        super();
        
        this.actor = actor;
    }
    
    public final void paint(Graphics g, int centerX, int bottomY) {
        if (null != image) {
            // Codes start at 1, so code 1 paints frame 0.
            int no = actor.getCode() - 1;
            
            // Frame is chosen by the actor's code, raised by its stack offset.
            image.paintFrame(g, no, centerX, bottomY - image.getHeight2() - (actor.stackOffset * 3));
        }
    }
}
