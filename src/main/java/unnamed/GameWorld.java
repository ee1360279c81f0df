/*
 * Runs the game as a state machine that tick advances one step per call. It loads world texts,
 * then level texts, then the tile grid and spawn points, then streams entities at up to 100 per
 * tick, first from the level layout and then from the saved level state, and finally places the
 * player and partner at their spawn points. Once staged, each tick updates every active object and
 * returns the union of their dirty bounds. Level indices hold the world in the hundreds, so 203 is
 * world 2, level 3. Leaving a level saves the actors and, within one world, the other objects
 * before reloading.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.rms.RecordStoreException;

/**
 * @brief Game world.
 * Defines the game entity manager.
 * Manages top-level game sequence.
 */
public final class GameWorld {

    /**
     * Most entities read per tick while streaming, so a long level loads over several ticks.
     */
    private static final int MAX_CYCLES = 100;

    /**
     * The values follow load progress, and pause and setListener compare them numerically, so
     * their order matters.
     */
    protected static final int START_STAGE = 0;
    protected static final int LOAD_WORLD = 1;
    protected static final int BUILD_WORLD = 2;
    protected static final int BUILD_WORLD_READY = 3;
    protected static final int GEN_LEVEL_OBJS = 4;
    protected static final int GEN_LEVEL_OBJS_READY = 5;
    protected static final int NEW_STAGE = 6;
    protected static final int STAGED = 7;
    protected static final int MESSAGE_PROMPT = 8;
    protected static final int SAVE_STAGE = 9;
    protected static final int RESTART_STAGE = 10;

    /**
     * Listener time taken each tick. lastTime marks where the not yet recorded playtime began.
     */
    public long time;
    private long lastTime;

    public int levelIndex;

    private IsoMapScreen listener = null;

    public GameSave assets;

    /**
     * Set when a level is left. collectObjects turns it into a save once the message queue is
     * empty, and loseLevel clears it.
     */
    public LevelExit pendingExit;

    private int state;

    /**
     * Indexed [column][row].
     */
    private Tile[][] cells;
    /**
     * Indexed by each actor's spawnIndex.
     */
    private Snapshot[] spawnPoints;
    public int cols;
    public int rows;
    private DataInputStream input;
    /**
     * True while a level is (re)loaded from a world change or a lost life; it makes loadPlayers
     * stop at MESSAGE_PROMPT instead of STAGED.
     */
    private boolean loading;
    /**
     * Size of the entity stream being read and how many entries are done; together they let
     * loading resume across ticks.
     */
    private int entityCount;
    private int entityIndex;
    /**
     * Active objects, with nulls as free slots. Sized entityCount + 2 so the player and partner
     * also fit.
     */
    private ActiveObject[] objects;

    public PlayerActor player;
    public PathMover partner;
    /**
     * A pending extra life. It is granted on pause or on level exit, or spent in place of a real
     * life in loseLevel.
     */
    public boolean bonusLife;

    public TextRecord[] texts;
    public TextRecord[] labels;
    public TextRecord[] names;
    public TextRecord[] extras;

    private static Random random;

    public GameWorld() {
        this.state = GameWorld.START_STAGE;

        this.levelIndex = 0;

        this.input = null;
        this.loading = false;
    }

    public final void resetScreens() {
        TextCursorPanel.resetBlink();
        MessageQueueScreen.clearQueue();
    }

    public final void resetElapsed() {
        this.lastTime = this.time;
    }

    /**
     * Detaches the listener and banks the playtime.
     */
    public final void pause() {
        this.listener = null;
        if (null != this.assets) {
            this.recordPlaytime();
            if (this.bonusLife) {
                this.assets.gainLife();
                this.bonusLife = false;
            }
        }
        // A load stopped in states 3 to 5 falls back to BUILD_WORLD and drops its half-read
        // stream, so loading restarts from the level texts on the next tick.
        if (GameWorld.BUILD_WORLD < this.state && GameWorld.NEW_STAGE > this.state) {
            this.state = GameWorld.BUILD_WORLD;
            try {
                if (null != this.input) this.input.close();
            } catch (IOException e) {
            }
            this.input = null;
        }
    }

    /**
     * Drops the current level's data and chooses where loading restarts.
     */
    public final void loadLevel(int levelIndex) {
        this.texts = null;
        this.objects = null;
        this.spawnPoints = null;
        this.cells = null;
        this.player = null;
        this.partner = null;

        this.pendingExit = null;
        this.bonusLife = false;

        // A target in a higher world also reloads the world texts. From 203, target 301 is new (3
        // > 2) but 205 is not.
        if (this.isNewStage(levelIndex)) {
            this.labels = null;
            this.extras = null;
            this.names = null;
            this.state = GameWorld.LOAD_WORLD;
            this.loading = true;
            TextCursorPanel.resetBlink();
        } else {
            this.state = GameWorld.BUILD_WORLD;
        }
        this.levelIndex = levelIndex;

        if (null != this.listener) {
            this.listener.reset();
        }
    }

    public final void setListener(IsoMapScreen listener) {
        this.listener = listener;
        this.listener.showMenu();

        // States above NEW_STAGE mean the players exist, so the screen is filled now; otherwise
        // loadPlayers does it later.
        if (GameWorld.NEW_STAGE < this.state) {
            this.listener.refreshText();
            this.listener.start();
            this.listener.setSelection(this.player.getSelected(), this.names);
            this.listener.updateCounter();
        }
    }

    /**
     * @brief Returns the level number text.
     */

    public final String getLevelText() {
        TextRecord s;

        // Label 4 takes world and level as extras. For example, 203 gives 2 and 3.
        s = this.labels[4];
        s.setExtraInt(0, this.levelIndex / 100);
        s.setExtraInt(1, this.levelIndex % 100);
        return s.toString();
    }

    public final String getSideName() {
        TextRecord s;

        // Side 0 uses label 2; any other side uses label 3.
        if (0 == this.player.side) {
            s = this.labels[2];
        } else {
            s = this.labels[3];
        }
        return s.toString();
    }

    /**
     * @brief Processes one game loop cycle.
     */

    public final Bounds tick() throws Exception {
        Bounds b;

        b = null;
        // A listener must be set before ticking, since time is read from it first.
        this.time = this.listener.getTime();

        switch (this.state) {
            case GameWorld.START_STAGE:
                // The level to start comes from the save.
                this.loadLevel(this.assets.readSavedLevel());
                break;
            case GameWorld.LOAD_WORLD:
                this.loadTexts();
                break;
            case GameWorld.BUILD_WORLD:
                this.loadLevelData();
                break;
            case GameWorld.BUILD_WORLD_READY:
                this.loadLevelLayout();
                break;
            case GameWorld.GEN_LEVEL_OBJS:
                this.loadObjects();
                break;
            case GameWorld.GEN_LEVEL_OBJS_READY:
                this.loadObjectsChunk();
                break;
            case GameWorld.NEW_STAGE:
                this.loadPlayers();
                break;
            case GameWorld.STAGED:
                // Only this state yields repaint bounds; every other state returns null.
                b = this.collectObjects();
                break;
            case GameWorld.SAVE_STAGE:
                this.recordPlaytime();
                this.saveLevelState();
                break;
            case GameWorld.RESTART_STAGE:
                // Banks playtime, then reloads the same level index.
                this.recordPlaytime();
                this.loadLevel(this.levelIndex);
                break;
            // Idles until markDone returns the world to STAGED.
            case GameWorld.MESSAGE_PROMPT:
            default:
                break;
        }
        return b;
    }

    // Movement logic.
    // True when the layer slot is taken, or the tile blocks or is off the map.
    public final boolean isBlocked(int x, int y, int layer) {
        Tile t;

        if (null == this.getLayer(x, y, layer)) {
            if (null != (t = this.getCell(x, y))) {
                if (!t.isBlocking()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each moving actor in layers 1 to 4 of the target tile collides both ways, its onCollide with
     * the mover first and then the mover's with it, and all bounds are unioned. A missing tile or
     * no actors gives null.
     */
    public final Bounds interact(MovingActor actor, int tx, int ty) throws Exception {
        Tile t;
        MapObject piece;
        MovingActor actor2;

        Bounds b = null;

        if (null != (t = this.getCell(tx, ty))) {

            for (int depth = 1; 5 > depth; ++depth) {
                if (null != (piece = t.getPiece(depth))) {
                    if (piece.isActive() && ((ActiveObject) piece).isMovingActor()) {
                        actor2 = (MovingActor) piece;
                        if (null == b) {
                            b = actor2.onCollide(actor);
                        } else {
                            b.unionWith(actor2.onCollide(actor));
                        }
                        if (null == b) {
                            b = actor.onCollide(actor2);
                        } else {
                            b.unionWith(actor.onCollide(actor2));
                        }
                    }
                }
            }
        }
        return b;
    }

    /**
     * Null before the grid exists or outside 0..cols-1 by 0..rows-1.
     */
    public final Tile getCell(int x, int y) {
        Tile ret = null;

        if (null != this.cells) {
            if (0 <= x && x < this.cols) {
                if (0 <= y && y < this.rows) {
                    ret = this.cells[x][y];
                }
            }
        }
        return ret;
    }

    /**
     * Fills the slot only when it is empty, so an occupied slot returns false. Bad coordinates or
     * a bad layer are caught, logged and also return false.
     */
    public final boolean setLayer(MapObject piece, int x, int y, int layer) {
        boolean placed;

        placed = false;
        try {
            if (null == this.cells[x][y].pieces[layer]) {
                this.cells[x][y].pieces[layer] = piece;
                placed = true;
            }
        } catch (Exception e) {
            System.out.println("setLayer: " + e.getClass().getName() + ' ' +
                    e.getMessage());
            System.out.println("params=" + piece
                    + ", [" + x + ',' + y + ',' + layer + ']');
        }
        return placed;
    }

    /**
     * Empties the slot only when it holds this same piece by equals, so a slot since taken by
     * another piece is left alone.
     */
    public final boolean clearLayer(MapObject piece, int x, int y, int index) {
        boolean cleared = false;

        if (null != this.cells[x][y].pieces[index]) {
            if (this.cells[x][y].pieces[index].equals(piece)) {
                this.cells[x][y].pieces[index] = null;
                cleared = true;
            }
        }
        return cleared;
    }

    /**
     * Bounds-checked like getCell, and a missing tile gives null.
     */
    public final MapObject getLayer(int x, int y, int index) {
        if (null != this.cells) {
            if (0 <= x && x < this.cols) {
                if (0 <= y && y < this.rows) {
                    Tile t = this.cells[x][y];
                    if (null != t) {
                        return t.pieces[index];
                    }
                }
            }
        }
        return null;
    }

    // Control.
    public final void setPlayerDir(int dir) {
        // Input before the players are loaded is ignored.
        if (null != this.player) {
            this.player.setQueuedMove(dir);
        }
    }

    // Messaging system.
    public final void sendMessage(Cell k) {
        Cell[] k2;

        k2 = new Cell[1];
        k2[0] = k;
        this.sendMessages(k2);
    }

    public final void sendMessages(Cell[] k) {
        // MESSAGE_PROMPT halts object updates until markDone.
        this.state = GameWorld.MESSAGE_PROMPT;
        this.listener.queueMessages(k);
    }

    public final void markDone() {
        this.state = GameWorld.STAGED;
    }

    public final void notifyChanged() {
        this.listener.refreshStatus();
    }

    public final void showSelection(Actor focus) {
        this.listener.setSelection(focus, this.names);
    }

    // Entity manager.
    public final void removeObject(ActiveObject target) {
        boolean removed;
        int i, len;
        ActiveObject o;

        removed = false;
        i = 0;
        len = this.objects.length;
        while (!removed && i < len) {
            o = this.objects[i];
            if (null != o) {
                if (o.equals(target)) {
                    this.objects[i] = null;
                    removed = true;
                }
            }
            ++i;
        }
    }

    /**
     * Chapter labels are always read. Inventory names and journal extras are read only when null,
     * which loadLevel forces for a new world.
     */
    private void loadTexts() throws IOException {
        DataInputStream inp;

        // Load text records...
        inp = this.assets.openChapterTexts(this.levelIndex);
        this.labels = TextRecord.readArray(inp);
        inp.close();

        if (null == this.names) {
            inp = this.assets.openInventoryTexts();
            this.names = TextRecord.readArray(inp);
            inp.close();
        }

        if (null == this.extras) {
            inp = this.assets.openJournalTexts();
            this.extras = TextRecord.readArray(inp);
            inp.close();
        }

        this.state = GameWorld.BUILD_WORLD;
    }

    /**
     * Reads the level's own texts and moves on to the layout.
     */
    private void loadLevelData() throws Exception {
        DataInputStream inp;

        if (null != this.listener) {
            this.listener.refreshText();
        }

        // level config
        inp = this.assets.openLevelTexts(this.levelIndex);
        this.texts = TextRecord.readArray(inp);
        inp.close();

        this.state = GameWorld.BUILD_WORLD_READY;
    }

    /**
     * Reads cols and rows as signed bytes and builds an empty Tile per cell. Spawn points follow
     * as three bytes each. The stream is then left at the entity count, so the layout entities
     * stream through loadObjectsChunk.
     */
    private void loadLevelLayout() throws Exception {
        byte len;
        int x, y;

        this.state = GameWorld.GEN_LEVEL_OBJS_READY;
        this.input = this.assets.openLevelLayout(this.levelIndex);

        this.cols = this.input.readByte();
        this.rows = this.input.readByte();
        this.cells = new Tile[this.cols][this.rows];
        for (y = 0; y < rows; ++y) {
            for (x = 0; x < this.cols; ++x) {
                this.cells[x][y] = new Tile(x, y);
            }
        }

        // Read spawn points.
        len = this.input.readByte();
        this.spawnPoints = new Snapshot[len];
        for (x = 0; x < len; ++x) {
            this.spawnPoints[x] = new Snapshot(this.input.readByte(),
                    this.input.readByte(),
                    this.input.readByte());
        }

        // Prepare to read entity data.
        this.entityCount = this.input.readShort();
        this.entityIndex = 0;
    }

    /**
     * Second entity pass, over the level's saved state. Allocating objects here is what marks this
     * pass as the last one for loadObjectsChunk.
     */
    private void loadObjects() throws Exception {
        this.state = GameWorld.GEN_LEVEL_OBJS_READY;
        this.input = this.assets.findSavedState(this.levelIndex);

        // Prepare to read entity data.
        this.entityCount = this.input.readShort();
        this.objects = new ActiveObject[entityCount + 2];
        this.entityIndex = 0;
    }

    /**
     * Reads up to MAX_CYCLES entities per tick, so 250 entities finish over ticks ending at 100,
     * 200 and 250.
     */
    private void loadObjectsChunk() throws Exception {
        int end;

        end = this.entityIndex + MAX_CYCLES;
        if (end > this.entityCount) {
            end = this.entityCount;
        }

        while (this.entityIndex < end) {
            this.readObject();
            ++this.entityIndex;
        }

        // When the stream is done it is closed. A null objects array means the layout pass just
        // ended and the saved state comes next; otherwise the players are loaded.
        if (this.entityIndex == this.entityCount) {
            this.input.close();
            this.input = null;

            if (null == this.objects) {
                this.state = GameWorld.GEN_LEVEL_OBJS;
            } else {
                this.state = GameWorld.NEW_STAGE;
            }
        }
    }

    private void loadPlayers() throws Exception {
        Snapshot t;

        // Prepare to read player data.
        this.input = this.assets.openPlayerSave();

        // Skip unused header fields.
        this.input.readShort();
        this.input.readByte();
        this.input.readByte();

        // Only the type short is read here; the actor reads its other fields from the same stream.
        // Its position comes from its spawn point, not from the stream.
        this.player = new PlayerActor(this.input.readShort(), this.input, this);
        this.player.sprite = this.assets.createView(this.player);
        this.addObject(this.player);
        t = this.spawnPoints[this.player.spawnIndex];
        this.player.setPosition(t.x, t.y);
        this.player.direction = t.direction;

        // Two more skipped bytes come before the partner's type short.
        this.input.readByte();
        this.input.readByte();
        this.partner = new PathMover(this.input.readShort(),
                this.input, this);

        this.partner.sprite
                = this.assets.createView(this.partner);
        this.addObject(this.partner);

        this.player.partner = this.partner;
        t = this.spawnPoints[this.partner.spawnIndex];
        this.partner.setPosition(t.x, t.y);
        this.partner.direction = t.direction;

        // A fresh load waits on the message prompt before play starts.
        if (this.loading) {
            this.state = GameWorld.MESSAGE_PROMPT;
        } else {
            this.state = GameWorld.STAGED;
        }

        this.input.close();
        this.input = null;

        if (null != this.listener) {
            this.listener.start();
            this.listener.setSelection(this.player.getSelected(), this.names);
            this.listener.updateCounter();
        }

        this.loading = false;
        // Restarts the playtime span so loading time is not counted as play.
        this.lastTime = this.time;
    }

    /**
     * Each entry starts with column and row bytes, and createEntity reads the rest. Only active
     * entities join the object list, but every entity is placed.
     */
    private void readObject() throws Exception {
        byte x, y;
        MapObject o;

        x = this.input.readByte();
        y = this.input.readByte();

        if ((o = this.assets.createEntity(this.input, this)).isActive()) {
            this.addObject((ActiveObject) o);
        }
        o.setPosition(x, y);
    }

    /**
     * Takes the first null slot.
     */
    private void addObject(ActiveObject o) {
        int len = this.objects.length;

        // Put it in the first free slot.
        int i = 0;
        while (i < len && null != this.objects[i]) {
            ++i;
        }

        if (null == this.objects[i]) {
            this.objects[i] = o;
        }
    }

    // Switches to SAVE_STAGE once the message queue is empty and a save is pending.
    private Bounds collectObjects() throws Exception {
        // Update objects.
        Bounds b = null;
        ActiveObject o;
        int len = this.objects.length;

        for (int i = 0; i < len; ++i) {
            if (null != (o = this.objects[i])) {
                if (null == b) {
                    b = o.update();
                } else {
                    b.unionWith(o.update());
                }
            }
        }

        if (0 == MessageQueueScreen.queueSize()
                && null != this.pendingExit) {
            // Copies the exit's spawn indices so both actors are saved to reappear at the target
            // level's spawn points.
            this.player.spawnIndex = this.pendingExit.playerSpawn;
            this.partner.spawnIndex = this.pendingExit.partnerSpawn;
            this.state = GameWorld.SAVE_STAGE;
        }
        return b;
    }

    private void saveLevelState() throws IOException, RecordStoreException {
        ByteArrayOutputStream save;
        DataOutputStream save2;
        byte[] save3;
        boolean end, newStage;
        ActiveObject o;
        int stage, objectCount, len;
        int i;

        // The target's world decides the path: above world 5 the game ends, a new world saves only
        // the actors, and the same world also saves the remaining objects.
        stage = this.pendingExit.targetLevel;

        end = this.isLastStage(stage);
        if (end) {
            this.listener.exit();
        } else {
            newStage = this.isNewStage(stage);

            if (this.bonusLife) {
                this.assets.gainLife();
                this.bonusLife = false;
            }

            // Save player state.
            save = new ByteArrayOutputStream();
            save2 = new DataOutputStream(save);

            save2.writeShort(stage); // level

            this.player.save(save2);
            this.partner.save(save2);

            save3 = save.toByteArray();
            this.assets.saveGameData(save3, newStage);

            if (!newStage) {
                // Completes playlevel record set.
                // Only triggered iff current and new stages are part
                // of the same world.

                // Reset buffer.
                save.reset();

                // Count saveable objects.
                objectCount = 0;
                len = this.objects.length;

                for (i = 0; i < len; ++i) {
                    if (null != this.objects[i]) {
                        ++objectCount;
                    }
                }

                // Save the rest of the objects.
                // Entry structure:
                // level number: 
                //     short
                // object count: 
                //     short
                // (Then, followed by some number of object entries.)

                save2.writeShort(this.levelIndex); // level to save
                // The count excludes two slots for the player and partner, types 0 and 1, which
                // the loop below skips.
                save2.writeShort(objectCount - 2); // without player and partner
                
                for (i = 0; i < len; ++i) {
                    o = this.objects[i];
                    // Skip players.
                    if (null != o
                            && 0 != o.type
                            && 1 != o.type) {
                        o.save(save2);
                    }
                }
                save2.close();

                save3 = save.toByteArray();
                // The objects record is stored under the level being left, so loadObjects can read
                // it back when this level is entered again.
                this.assets.saveRecord(this.levelIndex, save3);

                // Out with the old.
                this.loadLevel(this.pendingExit.targetLevel);
            } else {
                // For a new world the listener finishes, and START_STAGE then reads the target
                // level back from the save.
                this.listener.finish(false);
                this.state = GameWorld.START_STAGE;
            }
        }
    }

    /**
     * @brief Sets each roamer (type 10) going.
     */
    public final void startRoamers() {
        MapObject m;

        int olen = this.objects.length;

        for (int i = 0; i < olen; ++i) {
            if (null != (m = this.objects[i])) {
                if (10 == m.type) {
                    ((SequenceMover) m).activate();
                }
            }
        }
    }

    public final void startCursor() {
        this.listener.startCursor();
    }

    public final void vibrateBriefly() {
        this.assets.vibrate(500);
    }

    /**
     * Acts only while STAGED, but always stops the cursor. A pending bonus life is spent instead
     * of a real one.
     */
    public final void loseLevel() {
        if (GameWorld.STAGED == this.state) {
            pendingExit = null;
            if (this.bonusLife) {
                this.bonusLife = false;
            } else {
                this.assets.loseLife();
            }
            this.loading = true;

            // With no lives left the game finishes, lives are reset, and play restarts from the
            // saved level. Otherwise RESTART_STAGE reloads this level next tick, and loading makes
            // it stop at the message prompt.
            if (0 >= this.assets.lives) {
                this.recordPlaytime();
                this.listener.finish(true);
                this.assets.resetLives();

                this.state = GameWorld.START_STAGE;
            } else {
                this.listener.updateCounter();

                this.state = GameWorld.RESTART_STAGE;
                this.listener.showMenu();
            }
        }
        this.listener.stopCursor();
    }

    public final void addBonusLife() {
        this.bonusLife = true;
        this.listener.updateCounter();
    }

    /**
     * Consumes every object of the given type and unions their bounds; null when there is none.
     * consume nulls each slot during the loop, and that does not disturb the index walk.
     */
    public final Bounds removeObjectsOfType(int type) {
        Bounds b = null;
        ActiveObject o;
        int len = this.objects.length;

        for (int i = 0; i < len; ++i) {
            if (null != (o = this.objects[i])) {
                if (type == o.type) {
                    if (null == b) {
                        b = o.consume();
                    } else {
                        b.unionWith(o.consume());
                    }
                }
            }
        }
        return b;
    }

    /**
     * True only for a strictly higher world. From 203, 150 and 299 both give false.
     */
    private boolean isNewStage(int nextStage) {
        int prev;
        prev = this.levelIndex / 100;
        if (prev < (nextStage / 100)) {
            return true;
        }
        return false;
    }

    /**
     * True past world 5: 600 gives 6 > 5, while 599 gives 5.
     */
    private boolean isLastStage(int nextStage) {
        if (5 < nextStage / 100) {
            return true;
        }
        return false;
    }

    /**
     * Adds the time since lastTime as an int, restarts the span, and saves the state.
     */
    private void recordPlaytime() {
        this.assets.addPlayTime((int) (this.time - this.lastTime));
        this.lastTime = this.time;
        this.assets.saveState();
    }

    /**
     * Masking off the sign bit keeps the remainder in 0..max-1; max below 1 gives 0.
     */
    public static final int randomInt(int max) {
        if (1 > max) {
            return 0;
        }
        return (GameWorld.random.nextInt() & 0x7fffffff) % max;
    }

    static {
        // seed.
        GameWorld.random = new Random(System.currentTimeMillis());
    }
}
