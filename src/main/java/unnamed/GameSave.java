package unnamed;

import iso.DaVinciMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Encapsulates state data and persistence calls.
 */
public abstract class GameSave {
    /**
     * Audio flags, and whether a saved level instance exists.
     */
    public boolean musicOn, musicAllowed, sfxOn, sfxAllowed, hasSave;
    /**
     * Save profile name, stored in the header record.
     */
    public String saveName;
    /**
     * Lookup table for all loaded resources.
     */
    public static Hashtable registry = new Hashtable(15);

    /**
     * Initializes an empty save slot.
     * @param save The save profile name.
     * @param enableMusic Flag for background music.
     * @param musicOnly Flag for whether music is allowed at all.
     * @param enableSfx Flag for SFX.
     * @param dataDir Name of the save's/level's resource directory.
     * @param owner Owning application.
     */
    public GameSave(String save, boolean enableMusic, boolean musicOnly, boolean enableSfx, String dataDir, DaVinciMidlet owner) {
        // Store layout used throughout: record 1 is the header, 2 the level data, 3 the gameplay
        // instance, and 4 onward the scene records. A 1-byte record marks an empty slot.
        hasSave = false;
        // Music is on only if it is also allowed; setMusic and loadHeader apply the same mask.
        this.musicOn = enableMusic && musicOnly;
        this.musicAllowed = musicOnly;
        this.sfxOn = enableSfx;
        // sfxAllowed copies enableSfx, so sound effects that are off at construction can never be
        // turned on by setSfx.
        this.sfxAllowed = enableSfx;
        midlet = owner;
        resourceDir = dataDir;
        playTime = 0;
        // Three lives, matching resetLives and deleteGame.
        lives = 3;
        saveName = save;
        resourceCache = null;
        levelFile = "def.dat";
        sceneCount = 1;
    }
    /**
     * Shared keys for the registry. The code here casts BOXED_12 to GameSave and BOXED_7 to
     * FontStyle.
     */
    public static final Integer BOXED_0 = new Integer(0);
    public static final Integer BOXED_1 = new Integer(1);
    public static final Integer BOXED_2 = new Integer(2);
    public static final Integer BOXED_3 = new Integer(3);
    public static final Integer BOXED_4 = new Integer(4);
    public static final Integer BOXED_5 = new Integer(5);
    public static final Integer BOXED_6 = new Integer(6);
    public static final Integer BOXED_7 = new Integer(7);
    public static final Integer BOXED_8 = new Integer(8);
    public static final Integer BOXED_9 = new Integer(9);
    public static final Integer BOXED_10 = new Integer(10);
    public static final Integer BOXED_11 = new Integer(11);
    public static final Integer BOXED_12 = new Integer(12);
    public static final Integer BOXED_13 = new Integer(13);
    public static final Integer BOXED_14 = new Integer(14);
    public static final Integer BOXED_15 = new Integer(15);

    /**
     * Attempts to load a save game record, creating a new store if there is none.
     */
    public final void resume() throws RecordStoreException, IOException {
        RecordStore save = null;
        DataInputStream input = null;
        try {
            try {
                // Attempt to load the save record.
                save = RecordStore.openRecordStore("DaVinciAdv", false);
            } catch (RecordStoreException failed) {
                // Doesn't exist, create/initialize it.
                save = null;
            }
            // A missing header, or a header for another profile name, wipes the whole store and
            // rebuilds it, so any other profile's saves are discarded.
            if (null == save || !loadHeader(save)) {
                // No record; delete any existing store, create, init, and save an empty header.
                if (null != save) {
                    save.closeRecordStore();
                    RecordStore.deleteRecordStore("DaVinciAdv");
                }
                save = RecordStore.openRecordStore("DaVinciAdv", true);
                // Fails if less than 4096 bytes remain. The finally block still closes the new,
                // empty store.
                if (4096 > save.getSizeAvailable()) {
                    throw new RecordStoreException("Insufficent storage remaining.");
                }
                // Save empty data for the header, level data and gameplay instance records.
                save.addRecord(EMPTY_RECORD, 0, 1);
                save.addRecord(EMPTY_RECORD, 0, 1);
                save.addRecord(EMPTY_RECORD, 0, 1);
                saveHeader(save);
            } else {
                // A record longer than 1 byte holds real data.
                if (1 < save.getRecord(3).length) {
                    // There's a saved level instance record.
                    hasSave = true;
                }
            }
        } finally {
            if (null != save) {
                save.closeRecordStore();
            }
        }
        // Load the number of scenes.
        input = new DataInputStream(getClass().getResourceAsStream(resourcePath("img0.dat")));
        // readByte is signed, so a first byte above 127 reads as a negative scene count.
        sceneCount = input.readByte();
        input.close();
    }

    /**
     * Opens the specified level data file.
     * @param level Level number.
     * @return Data input stream.
     */
    public final DataInputStream openChapterTexts(int level) {
        // The empty string forces string concatenation instead of char-plus-int arithmetic. Level
        // 305 opens "l3.dat" in resourceDir.
        return new DataInputStream(getClass().getResourceAsStream(
                resourcePath('l' + "" + (level / 100) + ".dat")));
    }

    /**
     * Opens the names of the inventory items.
     * @return Data input stream.
     */
    public final DataInputStream openInventoryTexts() {
        return new DataInputStream(getClass().getResourceAsStream(resourcePath("inv.dat")));
    }

    /**
     * Opens the data for the initialized journal.
     * @return Data input stream.
     */
    public final DataInputStream openJournalTexts() {
        return new DataInputStream(getClass().getResourceAsStream(resourcePath("jrn.dat")));
    }

    /**
     * Opens the texts of the given level.
     * @param level Level number.
     * @return Data input stream.
     * @throws IOException
     */
    public abstract DataInputStream openLevelTexts(int level) throws IOException;

    /**
     * Opens the tile layout of the given level.
     * @param level Level number.
     * @return Data input stream.
     * @throws IOException
     */
    public abstract DataInputStream openLevelLayout(int level) throws IOException;

    /**
     * Loads the drawable with the specified ID.
     * @param recId Drawable ID.
     * @return The loaded drawable.
     */
    public abstract FrameSet loadEntity(int recId) throws IOException;

    /**
     * Opens the specified level data file for reading the object list.
     * @param level Level number.
     * @return Data input stream.
     */
    public final DataInputStream openImageIndex(int level) {
        // Same naming rule as openChapterTexts: level 305 opens "o3.dat".
        return new DataInputStream(getClass().getResourceAsStream(
                resourcePath('o' + "" + (level / 100) + ".dat")));
    }

    /**
     * Attempts to find a saved level instance with the specified scene ID.
     * @param asset Scene ID.
     * @return Binary data, from the record store or else from the fallback resource.
     */
    public final DataInputStream findSavedState(int asset) throws IOException, RecordStoreException {
        DataInputStream found = null;
        RecordStore save = null;
        try {
            save = RecordStore.openRecordStore("DaVinciAdv", false);
            int count = save.getNumRecords();
            // The scan starts at record 4 and stops at the first empty record, so scene records
            // must be stored contiguously. Setting index to count ends the loop after the
            // increment.
            for (int index = 4; index <= count && null == found; index++) {
                byte[] scene = save.getRecord(index);
                if (1 == scene.length) {
                    // Empty record marks the end of the used records.
                    index = count;
                } else {
                    // Check if the record holds the specified scene ID.
                    found = new DataInputStream(new ByteArrayInputStream(scene));
                    // Every scene record starts with its ID as a signed short, so only IDs from
                    // -32768 to 32767 can match.
                    int foundAsset = found.readShort();
                    if (foundAsset != asset) {
                        // Record wasn't the one requested.
                        found.close();
                        found = null;
                    }
                }
            }
        } finally {
            if (null != save) {
                save.closeRecordStore();
            }
        }
        // A scene never saved to the store falls back to its packaged data.
        if (null == found) {
            // Not in the record store, load from a resource file.
            found = openLevelObjects(asset);
        }
        return found;
    }

    /**
     * Opens a scene from a resource file.
     * @return Data input stream.
     */
    public abstract DataInputStream openLevelObjects(int recId) throws IOException;

    /**
     * Loads the last saved level instance data, or the level data if there is no
     * saved instance.
     * @return Binary data.
     */
    public final DataInputStream openPlayerSave() throws IOException, RecordStoreException {
        DataInputStream data = null;
        RecordStore save = null;
        try {
            // If a level instance record exists, load it, otherwise get the level data.
            save = RecordStore.openRecordStore("DaVinciAdv", false);
            // An empty gameplay instance record means no game in progress, so the level data is
            // used instead.
            byte[] scene = save.getRecord(3);
            if (1 == scene.length) {
                scene = save.getRecord(2);
            }
            data = new DataInputStream(new ByteArrayInputStream(scene));
        } finally {
            if (null != save) {
                save.closeRecordStore();
            }
        }
        return data;
    }

    /**
     * Obtains the ID of the scene for the current level.
     * @return The scene ID.
     */
    public final int readSavedLevel() {
        // Returns 0 on any failure, including a missing store or an empty record.
        int asset = 0;
        RecordStore save = null;
        try {
            // Get the gameplay instance data, or the level data if there's none.
            save = RecordStore.openRecordStore("DaVinciAdv", false);
            byte[] stateData = save.getRecord(3);
            if (1 == stateData.length) {
                stateData = save.getRecord(2);
            }
            // Read the scene ID at the start of the data.
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(stateData));
            asset = data.readShort();
        } catch (Exception e) {
            System.out.println("Failed loading room ID.");
        } finally {
            try {
                if (null != save) {
                    save.closeRecordStore();
                }
            } catch (RecordStoreException close) {
            }
        }
        return asset;
    }

    /**
     * Saves the given state data to the record store.
     * @param asset The scene ID to save under.
     * @param data The binary data to save.
     */
    public final void saveRecord(int asset, byte[] data) throws RecordStoreException, IOException {
        int foundId = -1;
        RecordStore save = null;
        try {
            // Check if the scene ID to save is in the store.
            save = RecordStore.openRecordStore("DaVinciAdv", false);
            int count = save.getNumRecords();
            int index;
            // The loop stops at the first empty slot or the first record with the same scene ID,
            // whichever comes first. For example, with record 4 holding ID 7, record 5 empty and
            // asset 9, record 5 is rewritten.
            for (index = 4; index <= count && foundId != asset; index++) {
                byte[] scene = save.getRecord(index);
                if (1 == scene.length) {
                    // Empty record, reuse it.
                    foundId = asset;
                } else {
                    // If this record is the one requested, overwrite it, otherwise add a new
                    // record with the data.
                    DataInputStream found = new DataInputStream(new ByteArrayInputStream(scene));
                    foundId = found.readShort();
                }
            }
            if (foundId == asset) {
                // The loop increments index once more after the match, hence index - 1.
                save.setRecord(index - 1, data, 0, data.length);
            } else {
                // With no match and no empty slot, the scene gets a new record after the last one.
                save.addRecord(data, 0, data.length);
            }
        } finally {
            if (null != save) {
                save.closeRecordStore();
            }
        }
    }

    /**
     * Saves the gameplay instance data to the record store.
     * @param data Binary data to save.
     * @param overwrite Flag to also overwrite the level data record.
     */
    public final void saveGameData(byte[] data, boolean overwrite) throws RecordStoreException {
        RecordStore save = null;
        try {
            // Overwrite the gameplay instance record.
            save = RecordStore.openRecordStore("DaVinciAdv", false);
            save.setRecord(3, data, 0, data.length);
            if (overwrite) {
                // Overwrite the level data record.
                save.setRecord(2, data, 0, data.length);
            }
            // hasSave is set only after both writes have succeeded.
            hasSave = true;
        } finally {
            if (null != save) {
                save.closeRecordStore();
            }
        }
    }

    /**
     * Replaces all scene data records with empties, and resets the gameplay instance
     * record to the level data.
     */
    public final void closeScene() {
        RecordStore save = null;
        RecordEnumeration enums = null;
        try {
            save = RecordStore.openRecordStore("DaVinciAdv", false);
            enums = save.enumerateRecords(null, null, false);
            while (enums.hasNextElement()) {
                int id = enums.nextRecordId();
                // Records 1 and 2 are kept. Scene records are replaced by 1-byte empties rather
                // than deleted, so their IDs stay valid for reuse by saveRecord.
                if (2 < id) {
                    save.setRecord(id, EMPTY_RECORD, 0, 1);
                }
            }
            // Overwrite the gameplay instance record with the level data.
            byte[] levelData = save.getRecord(2);
            // Record 3 was just emptied by the loop and is now restored from the level data.
            save.setRecord(3, levelData, 0, levelData.length);
        } catch (Exception e) {
            // Failures are only logged; the store may be left partly cleared.
            System.out.println("Failed deleting level.");
        } finally {
            try {
                if (null != save) {
                    if (null != enums) {
                        enums.destroy();
                    }
                    save.closeRecordStore();
                }
            } catch (RecordStoreException fail) {
            }
        }
    }

    /**
     * Increases the play time.
     * @param millis Milliseconds to add.
     */
    public final void addPlayTime(int millis) {
        playTime += millis;
    }

    /**
     * Decreases the number of lives.
     */
    public final void loseLife() {
        lives -= 1;
    }

    /**
     * Increases the number of lives.
     */
    public final void gainLife() {
        lives += 1;
    }

    /**
     * Resets the number of lives to 3.
     */
    public final void resetLives() {
        lives = 3;
    }

    /**
     * Updates the header record.
     */
    public final void saveState() {
        RecordStore save = null;
        try {
            // Open the game state store record.
            save = RecordStore.openRecordStore("DaVinciAdv", false);
            // Saves the header data.
            saveHeader(save);
        } catch (Exception e) {
            System.out.println("Failed saving app state.");
        } finally {
            try {
                if (null != save) {
                    save.closeRecordStore();
                }
            } catch (RecordStoreException fail) {
            }
        }
    }

    /**
     * Updates the data stores to reflect a starting state for the next new game.
     */
    public final void deleteGame() {
        RecordStore save = null;
        RecordEnumeration enums = null;
        try {
            // Open the game state store, empty all but the header record, then overwrite
            // the level data with the selected chapter file.
            save = RecordStore.openRecordStore("DaVinciAdv", false);
            enums = save.enumerateRecords(null, null, false);
            while (enums.hasNextElement()) {
                int id = enums.nextRecordId();
                // Only the header survives. Record 3 stays empty, so loading falls back to the new
                // record 2.
                if (1 != id) {
                    save.setRecord(id, EMPTY_RECORD, 0, 1);
                }
            }
            // Record 2 is replaced with the selected chapter file.
            copyResource(save, levelFile);
            // The chapter choice applies to a single new game; later resets use the default file
            // again.
            levelFile = "def.dat";
            hasSave = false;
        } catch (Exception e) {
            System.out.println("Failed deleting game: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (null != save) {
                    if (null != enums) {
                        enums.destroy();
                    }
                    save.closeRecordStore();
                }
            } catch (RecordStoreException fail) {
            }
            // These reset in memory even if the store failed. The header record is not rewritten
            // here.
            playTime = 0;
            lives = 3;
        }
    }

    /**
     * Enables/disables background music.
     * @param enable Flag for playing music.
     */
    public final void setMusic(boolean enable) {
        musicOn = enable && musicAllowed;
        // Each toggle persists the header at once.
        saveState();
    }

    /**
     * Enables/disables sound effects.
     * @param enable Flag for playing sounds.
     */
    public final void setSfx(boolean enable) {
        sfxOn = enable && sfxAllowed;
        saveState();
    }

    /**
     * Sounds an alarm.
     * @param level Unused.
     */
    public final void playAlarm(int level) {

        // The alarm is gated by musicOn, not sfxOn. The player is created once and reused, and any
        // failure is only logged.
        if (musicOn) {
            try {
                if (null == alarmPlayer) {
                    alarmPlayer = new SoundPlayer(readResource("/alarm.mid"), 1);
                } else {
                    // Sound was already created, stop it before restarting.
                    alarmPlayer.stop();
                }
                alarmPlayer.restartWith(1);
            } catch (Throwable fail) {
                System.out.println(fail.toString());
            }
        }

    }

    /**
     * Sets the save file used for loading a chapter.
     * @param chapter Chapter number.
     */
    public final void setChapterFile(int chapter) {
        // Values outside 1 to 5 leave levelFile unchanged.
        switch (chapter) {
            case 1:
                levelFile = "def.dat";
                break;
            case 2:
                levelFile = "cht2.dat";
                break;
            case 3:
                levelFile = "cht3.dat";
                break;
            case 4:
                levelFile = "cht4.dat";
                break;
            case 5:
                levelFile = "cht5.dat";
                break;
            default:
                break;
        }
    }

    /**
     * Builds the path of the named application resource.
     * @param name The resource base name.
     * @return The resource path.
     */
    public final String resourcePath(String name) {
        // resourceDir "data" with name "inv.dat" gives "/data/inv.dat".
        return '/' + resourceDir + '/' + name;
    }

    /**
     * Instantiates the logic controller read from the given data.
     * @param input Data to read from.
     * @param scene Owning game world.
     */
    public abstract MapObject createEntity(DataInputStream input, GameWorld scene) throws Exception;

    public abstract FrameAnimation createView(MapObject ai);

    public abstract boolean loadNextResources();

    /**
     * Vibrates for the given time, if vibration is on.
     * @param duration Milliseconds.
     */
    public abstract void vibrate(int duration);

    public abstract void addBackground(Container content, int x, int y, int w, int h);

    /**
     * Writes the header record to the app store.
     * @param save Save record store.
     */
    private void saveHeader(RecordStore save) throws IOException, RecordStoreException {
        DataOutputStream data = null;
        ByteArrayOutputStream stateData = new ByteArrayOutputStream();
        data = new DataOutputStream(stateData);
        // Field order here must match loadHeader. lives is written as a byte, so values outside
        // -128..127 wrap.
        data.writeUTF(saveName);
        data.writeBoolean(musicOn);
        data.writeBoolean(sfxOn);
        data.writeInt(playTime);
        data.writeByte(lives);
        byte[] state = stateData.toByteArray();
        save.setRecord(1, state, 0, state.length);
        data.close();
    }

    /**
     * Reads the header record from the store.
     * @param save Store to load from.
     * @return (boolean) True if the header was successfully loaded.
     */
    private boolean loadHeader(RecordStore save) throws RecordStoreException, IOException {
        DataInputStream input = null;
        boolean loaded = false;
        try {
            byte[] recordData = save.getRecord(1);
            // A 1-byte placeholder, or a missing record 1, counts as no header and returns false.
            if (null != recordData && 1 < recordData.length) {
                input = new DataInputStream(new ByteArrayInputStream(recordData));
                // Check if this save record matches the profile.
                String saveId = input.readUTF();
                if (saveName.equals(saveId)) {
                    // The stored flags are masked by the current permissions, so a stored "on"
                    // cannot override a disallowed setting.
                    musicOn = input.readBoolean() && musicAllowed;
                    sfxOn = input.readBoolean() && sfxAllowed;
                    playTime = input.readInt();
                    lives = input.readByte();
                    loaded = true;
                }
            }
        } catch (InvalidRecordIDException noRecord) {
        } finally {
            if (null != input) {
                input.close();
            }
        }
        return loaded;
    }
    private static final byte[] EMPTY_RECORD = new byte[]{0};

    /**
     * Overwrites the saved level data with the specified level file.
     * @param save Store to write to.
     * @param level Data for the new level.
     * @throws RecordStoreException Error saving record.
     * @throws IOException Error reading data.
     */
    private void copyResource(RecordStore save, String level) throws IOException, RecordStoreException {
        InputStream input = getClass().getResourceAsStream(resourcePath(level));

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int readByte = input.read();
        while (-1 != readByte) {
            // Transfer all of the data.
            buffer.write(readByte);
            readByte = input.read();
        }
        input.close();
        byte[] recordData = buffer.toByteArray();
        // Record 2 must already exist; setRecord does not create it.
        save.setRecord(2, recordData, 0, recordData.length);
    }

    /**
     * Sets the read location in a data input stream to the offset value.
     * @param input Data input stream with an offset table at location 0.
     * @param offset Offset table index.
     * @throws IOException Error reading data.
     */
    public final void skipToOffset(DataInputStream input, int offset) throws IOException {
        // Layout: a byte count N, then N int offsets measured from the end of the table. Because
        // the count is a signed byte, at most 127 entries are usable.
        int entries = input.readByte();
        if (offset < entries) {
            // Skip to the specific entry.
            int tableSize = entries << 2;
            int entrySize = offset << 2;
            input.skipBytes(entrySize);
            // This lands at 1 + 4N + value. For N = 3, offset 1 and a stored value of 20: skip 4,
            // read 4, skip 12 - 8 + 20 = 24, ending at byte 33 = 1 + 12 + 20.
            input.skipBytes(tableSize - (entrySize + 4) + input.readInt());
        } else {
            throw new IOException("Invalid offset ID: " + offset);
        }
    }

    /**
     * Loads the data from a file in the midlet's JAR.
     * @param name The fully qualified file name.
     * @return The file data.
     */
    public static final byte[] readResource(String name) {
        byte[] resourceData = null;
        InputStream input;
        // The lookup resolves against Thread's class, so name must be an absolute path starting
        // with '/'. A missing resource returns null.
        if (null != (input = Thread.currentThread().getClass().getResourceAsStream(name))) {
            try {
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
                int actual = 0;
                // Reading stops when read returns 0 or -1. On IOException the result stays null.
                while ((actual = input.read(buffer)) > 0) {
                    tempStream.write(buffer, 0, actual);
                }
                resourceData = tempStream.toByteArray();
                tempStream.close();
                input.close();
            } catch (IOException read) {
                read.printStackTrace();
            }
        }
        return resourceData;
    }
    /**
     * Resources loaded for this save slot.
     */
    public Hashtable resourceCache;
    /**
     * Application context.
     */
    public DaVinciMidlet midlet;
    public SoundPlayer alarmPlayer = null;
    /**
     * Game data resource directory.
     */
    public String resourceDir;
    /**
     * Number of scenes.
     */
    public int sceneCount;
    /**
     * Game data file to load for a regular new game.
     */
    private String levelFile;
    /**
     * World summary and progression data.
     */
    public int playTime, lives;
}
