package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenTitleThenOptions() throws Exception {
        Host.start();
        assertNotNull(Host.canvas);
        Host.paint();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && 0 != ((Integer) Host.field(Host.midlet, "state")).intValue()) {
            Thread.sleep(100);
            Host.paint();
        }
        assertEquals(0, ((Integer) Host.field(Host.midlet, "state")).intValue());
    }
}
