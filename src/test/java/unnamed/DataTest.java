/*
 * Checks two lookups in GameSave: the offset table inside a packed file, and saved level records
 * taken either from the record store or from the level's own file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/**
 * The stores the jobs rest on: packed files and the saved levels.
 */
public class DataTest {
    @Before
    public void started() throws Exception {
        Host.start();
    }

    @Test
    public void skipToOffsetFindsTheEntryOfTheOffsetTable() throws Exception {
        byte[] packed = {2, 0, 0, 0, 0, 0, 0, 0, 2, 10, 11, 20, 21};
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(packed));
        // Entry 1 must land on the byte 20. Entry 2 is one past the table's two entries, so it
        // must fail with an IOException.
        Host.save().skipToOffset(input, 1);
        assertEquals(20, input.readByte());
        try {
            Host.save().skipToOffset(new DataInputStream(new ByteArrayInputStream(packed)), 2);
            fail("an entry past the table");
        } catch (IOException expected) {
            assertEquals("Invalid offset ID: 2", expected.getMessage());
        }
    }

    @Test
    public void savedLevelIsFoundAndOtherLevelsComeFromTheirFiles() throws Exception {
        GameSave save = Host.save();
        save.closeScene();
        save.saveRecord(102, new byte[] {0, 102, 0, 7});
        // A second record for the same level replaces the first. findSavedState returns the stream
        // past the record's leading short, which holds 102, so the next short read is 9.
        save.saveRecord(102, new byte[] {0, 102, 0, 9});
        DataInputStream saved = save.findSavedState(102);
        assertEquals("the newer record replaced the older", 9, saved.readShort());
        DataInputStream level = save.findSavedState(101);
        // Level 101 has no saved record, so its state comes from the level file, which starts with
        // 22.
        assertEquals("level 101's objects as the level starts", 22, level.readShort());
        save.closeScene();
    }
}
