/*
 * Boots the program once, then checks the states it passed through and that the registry holds a
 * font style, a text array starting with the title, and a tiled image.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashLoadsTheResourcesThenTitleThenOptionsMenu() throws Exception {
        Host.start();
        assertEquals("[9, 10, 0]", Host.startStates.toString());
        // pause() filled the registry while the splash ran
        assertTrue(GameSave.registry.get(GameSave.BOXED_8) instanceof FontStyle);
        assertEquals("Da Vinci", ((TextRecord[]) GameSave.registry.get(GameSave.BOXED_5))[0].toString());
        assertTrue(GameSave.registry.get(GameSave.BOXED_11) instanceof TiledImage);
    }
}
