package unnamed;

/**
 * delayed event delivery action
 */
public final class DelayedAction extends Listener {

    /**
     * Starts at 0, so with a non-negative clock, step posts on its first call unless setDelay has
     * run.
     */
    private long deadline;

    public DelayedAction(Container container,
                              int x, int y, int width, int height,
                              int alignX, int alignY) {
        // apply anchor and align options
        super(container, x, y, width, height, alignX, alignY);
    }

    /*
     * set delay for event delivery
     *
     * @param delay
     *            the delay in msec
     */
    public final void setDelay(int delay) {
        // setup delay
        deadline = container.getTime() + delay;
    }

    /**
     * Post the event once it is pending or the deadline has passed
     */
    public final void step() {

        // test deadline
        if (!pending && deadline > container.getTime())
            // wait for a while
            return;
        else {
            // go, once
            pending = false;
            // After posting, only a new setDelay or the pending flag posts again.
            deadline = Long.MAX_VALUE;
        }

        // notify event
        container.postEvent(pendingId, null);
    }
}
