package unnamed;

import java.util.TimerTask;

public final class MediaUtilTask extends TimerTask {
    private Thread thread;
    /**
     * Calls the thread's run directly on the timer thread; no new thread is started.
     */
    public final void run() {
        // delegate to the wrapped thread
        thread.run();
    }
}
