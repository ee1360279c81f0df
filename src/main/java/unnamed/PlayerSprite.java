/*
 * Draws the player with the same frame choice as AnimatedSprite, but anchored at the frame's
 * bottom edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerSprite extends AnimatedSprite {

    public PlayerSprite(MovingActor obj) {
        super(obj);
    }

    public final void paint(Graphics g, int x, int y) {
        int which;

        if (null != this.image) {
            which = this.owner.getDirection();
            
            switch (this.owner.state) {
                case 0:
                    break;
                case 1:
                    which = 3 + which * 2 + this.pose;
                    break;
                case 2:
                case 3:
                    which = 11 + which * 2 + this.pose;
                    break;
                default:
                    // Type 7 keeps its direction frame in states 4 to 6.
                    if (7 != this.owner.type
                        || (6 != this.owner.state
                        && 5 != this.owner.state
                        && 4 != this.owner.state)) {
                        which = 0;
                    }
                    break;
            }
            // Raising y by the frame height makes the given y the bottom of the drawn frame.
            this.image.paintFrame(g, which, x, y - this.image.getHeight2());
            this.drawn = true;
        }
    }
}
