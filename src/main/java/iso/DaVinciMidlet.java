/*
 * Runs the game as a MIDlet. It owns the display, the GameCanvas, the ResourceLoader and one game
 * thread. Callers request a screen through handleEvent, which only sets state and raises
 * stateChanged. The game thread's run loop then calls updateState, which rebuilds the canvas items
 * for that screen once. After that, each loop pass calls canvas.update and repaints the returned
 * dirty bounds. startApp must create the canvas before startGame, because startGame reads the
 * canvas size and starts the thread. If canvas.update throws, the loop switches to an error
 * screen.
 */
package iso;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

import unnamed.Bounds;
import unnamed.ColorPanel;
import unnamed.Container;
import unnamed.FrameSet;
import unnamed.FontStyle;
import unnamed.GameCanvas;
import unnamed.GameSave;
import unnamed.GameUtil;
import unnamed.GameWorld;
import unnamed.IsoMapScreen;
import unnamed.MenuPanel;
import unnamed.MenuScreens;
import unnamed.ResourceLoader;
import unnamed.TextRecord;
import unnamed.TileCache;
import unnamed.Tones;
import unnamed.ViewGroup;
import unnamed.Widget;

/**
 * The constants below are of two kinds: screen ids 0 to 15, held in state, and event ids from 1001
 * up, received by handleEvent; some event ids are also passed as arguments to the MenuScreens
 * builders.
 */
public class DaVinciMidlet extends MIDlet implements Runnable {
    // game states
    private static final int OptionsMenuScreen = 0;
    private static final int IsoEngineScreen = 1;
    private static final int ResultsScreen = 2;
    private static final int MainMenuScreen = 3;
    private static final int HelpScreen = 4;
    private static final int AboutScreen = 5;
    private static final int CreditsScreen = 6;
    private static final int LegalScreen = 7;
    private static final int ScoreMenuScreen = 8;
    /**
     * This is the first screen; startGame sets it before starting the thread.
     */
    private static final int SplashScreen = 9;
    private static final int TitleScreen = 10;
    private static final int GameOverScreen = 11;
    private static final int ExitGameScreen = 12;
    /**
     * This confirmation dialog is shown when Play_Game finds a save or a scene already in memory.
     */
    private static final int VoidScreen = 13;
    /**
     * run enters this state when canvas.update throws a RecordStoreException; showing it deletes
     * the saved game.
     */
    private static final int SpillScreen = 14;
    /**
     * run enters this state on any other Throwable from canvas.update; showing it keeps the saved
     * game.
     */
    private static final int FreezeScreen = 15;

    // events
    private static final int Play_Game = 1001;
    private static final int Game_Resume = 1002;
    private static final int Music_On = 1003;
    private static final int Music_Off = 1004;
    private static final int Sfx_On = 1005;
    private static final int Sfx_Off = 1006;
    private static final int Main_Menu = 1007;
    private static final int Splash_Next = 1008;
    /**
     * Exit_Game only opens the ExitGameScreen dialog; Menu_Exit is the event that actually stops
     * the game thread.
     */
    private static final int Exit_Game = 1009;
    private static final int Play_Yes = 1010;
    /**
     * Exit_Yes is passed as the confirm id of the VoidScreen dialog; handleEvent then discards the
     * current game and starts a new one.
     */
    private static final int Exit_Yes = 1011;
    private static final int Menu_Exit = 1012;
    private static final int Options_Menu = 1020;
    /**
     * handleEvent treats this the same as Main_Menu.
     */
    private static final int Exit_No = 1021;
    private static final int Menu_Help = 1030;
    private static final int Menu_About = 1031;
    private static final int Menu_Credits = 1032;
    private static final int Menu_Legal = 1033;
    private static final int Save_State = 1101;
    private static final int Calc_Score = 1102;
    private static final int Title_Screen = 1110;
    private static final int Game_Over = 1111;

    /**
     * Created once in startGame; destroyApp joins it and then clears it.
     */
    private Thread gameThread;

    private GameCanvas canvas; // rendering engine
    private GameWorld scene; // model/logic engine
    private GameSave resources; // resource holder
    private Display display;

    /**
     * This is the run loop condition. Menu_Exit and destroyApp clear it, and the loop then ends in
     * notifyDestroyed.
     */
    private boolean running;
    /**
     * While set, each loop pass sleeps one second and skips both the screen update and the canvas
     * update.
     */
    private boolean paused;
    /**
     * Guards startGame, so the canvas size is read and the thread is started at most once.
     */
    private boolean canvasReady;

    /**
     * Cached in startGame; every screen builder and buildScene lays out against these two values.
     */
    private int canvasWidth;
    private int canvasHeight;

    /**
     * Holds the current screen id, and is -1 until startGame sets SplashScreen.
     */
    private int state;
    /**
     * Raised together with each state change. updateState clears it before rebuilding, so several
     * changes before the next loop pass lead to a single rebuild for the last state.
     */
    private boolean stateChanged;

    /**
     * Holds the class name of the last Throwable from canvas.update. FreezeScreen puts it into its
     * message, and once it is non-null, buildOptionsMenu receives false as its last flag.
     */
    private String exceptionName;

    /**
     * Only sets the flag; the game thread reads it at the top of its next loop pass.
     */
    public final synchronized void pause() {
        paused = true;
    }

    /**
     * Shares the instance lock with pause and updateState, so the flag does not flip in the middle
     * of a screen rebuild.
     */
    public final synchronized void resume() {
        if (paused)
            paused = false;
    }

    /**
     * The canvas must already exist, since its size is read here. Later calls do nothing, because
     * canvasReady stays true.
     */
    public final void startGame() {
        if (!canvasReady)
        {
            canvasWidth = canvas.getWidth();
            canvasHeight = canvas.getHeight();

            System.out.println("Canvas = "+canvasWidth+','+canvasHeight);

            canvasReady = true;

            // start thread
            running = true;
            // Raising the flag makes the thread's first updateState pass build the splash screen.
            stateChanged = true;
            state = SplashScreen;
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Only the ResourceLoader is built here, from the JAD properties. The display and canvas are
     * created later in createCanvas.
     */
    public DaVinciMidlet() {
        // inits
        canvas = null;
        scene = null;
        display = null;

        canvasReady = false;
        running = false;
        paused = false;

        exceptionName = null;

        // no state yet
        state = -1;

        // load game resources
        resources = new ResourceLoader(getAppProperty("MIDlet-Version"),
                isOn(getAppProperty("Default-Sound")),
                isOn(getAppProperty("Sound-Support")),
                isOn(getAppProperty("Vibrate-Support")),
                getAppProperty("Resource-Folder"),
                this);
    }

    /**
     * Lets startApp run its body only once, so a repeated startApp call neither recreates the
     * canvas nor reaches the resume branch of createCanvas.
     */
    public boolean started = false;

    // MIDlet callback functions

    public final void startApp() throws MIDletStateChangeException {
        if (started)
            return;

        started = true;

        // hand the MIDlet to GameUtil
        GameUtil.initDisplay(this);

        // create canvas
        createCanvas();
    }

    /**
     * create canvas, or resume if it already exists
     * @throws MIDletStateChangeException
     */
    public final void createCanvas() throws MIDletStateChangeException {
        // Any Throwable during setup is printed and rethrown as MIDletStateChangeException, so the
        // platform sees the start fail.
        try {
            // first start
            if (null == canvas) {
                // re-init
                resources.resume();

                // create resources
                display = Display.getDisplay(this);

                // create scene engine
                canvas = new GameCanvas(this);
                // Full screen mode is set before the canvas becomes current. startGame later reads
                // getWidth and getHeight from it.
                canvas.setFullScreenMode(true);

                display.setCurrent(canvas);

                // run startup tone
                try {
                    // A MediaException is swallowed, so devices without tone support still start
                    // normally.
                    Tones.playTone(1, 1, 0);
                } catch (MediaException e) {
                    // tone not supported
                }
            }
            else {
                // resume/start thread
                resume();
            }
        } catch (Throwable e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            throw new MIDletStateChangeException("Failed starting MIDlet.");
        }
    }

    /**
     * Platform pauses leave the paused flag alone; only pause() stops the loop from updating.
     */
    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        // The thread is stopped and joined first, so no frame is running while the state is saved
        // and the canvas is destroyed.
        if (null != gameThread) {
            running = false;

            // wait for finish
            try {
                // The loop notices running is false at its next check; join waits for that pass to
                // finish.
                gameThread.join();
            } catch (InterruptedException e) {
                // ignore this one
            }
            gameThread = null;
        }

        // release resources
        resources.saveState();

        // The canvas is detached from the display before it is destroyed; both references are then
        // dropped.
        display.setCurrent(null);
        canvas.destroy();

        canvas = null;
        display = null;
    }

    /**
     * Handle event and update game state
     *
     * @param eventType
     *            the type of event to handle
     * @param eventData
     *            the data object contained in this event.
     */
    public final void handleEvent(int eventType, Object eventData) {
        // process menu events
        switch (eventType)
        {
            case Music_On:
                // turn music ON
                resources.setMusic(true);
                return;
            case Music_Off:
                // turn music OFF
                resources.setMusic(false);
                return;
            case Sfx_On:
                // turn sound effects ON
                resources.setSfx(true);
                return;
            case Sfx_Off:
                // turn sound effects OFF
                resources.setSfx(false);
                return;
            case Options_Menu:
                // Each screen event compares against the current state, so posting the same event
                // twice does not rebuild the screen.
                if (OptionsMenuScreen != state)
                {
                    // switch to options menu
                    stateChanged = true;
                    state = OptionsMenuScreen;
                }
                return;
            case Main_Menu:
            case Exit_No:
                if (MainMenuScreen != state) {
                    // switch to main menu
                    stateChanged = true;
                    state = MainMenuScreen;
                }
                return;
            case Splash_Next:
                if (ScoreMenuScreen != state) {
                    stateChanged = true;
                    state = ScoreMenuScreen;
                }
                return;
            case Title_Screen:
                if (TitleScreen != state) {
                    // display title
                    stateChanged = true;
                    state = TitleScreen;
                }
                return;
            case Play_Game:
                // Ignored while the confirmation dialog or the game is showing. With hasSave false
                // and scene null, it clears any stored game and goes straight to IsoEngineScreen;
                // in any other case it shows the VoidScreen dialog instead.
                if (VoidScreen != state && IsoEngineScreen != state) {
                    if (!resources.hasSave && null == scene) {
                        resources.deleteGame();
                        // start new game
                        stateChanged = true;
                        state = IsoEngineScreen;
                    }
                    else {
                        // ask before replacing the existing game
                        state = VoidScreen;
                        stateChanged = true;
                    }
                }
                return;
            case Menu_Help:
                if (HelpScreen != state) {
                    state = HelpScreen;
                    stateChanged = true;
                }
                return;
            case Menu_About:
                if (AboutScreen != state) {
                    state = AboutScreen;
                    stateChanged = true;
                }
                return;
            case Menu_Credits:
                if (CreditsScreen != state) {
                    state = CreditsScreen;
                    stateChanged = true;
                }
                return;
            case Menu_Legal:
                // This case has no check against the current state, so every Menu_Legal event
                // rebuilds the legal screen.
                state = LegalScreen;
                stateChanged = true;
                return;
            case Exit_Game:
                if (ExitGameScreen != state) {
                    // ask before quitting
                    state = ExitGameScreen;
                    stateChanged = true;
                }
                return;
            case Menu_Exit:
                // signal thread
                running = false;
                return;
            case Game_Resume:
                // The scene is kept, so buildScene reuses the existing GameWorld and play
                // continues where it stopped.
                if (IsoEngineScreen != state) {
                    // switch to play screen
                    stateChanged = true;
                    state = IsoEngineScreen;
                }
                return;
            case Play_Yes:
                // Play_Yes goes to the play screen without deleting anything, unlike Exit_Yes.
                if (IsoEngineScreen != state) {
                    stateChanged = true;
                    state = IsoEngineScreen;
                }
                return;
            case Exit_Yes:
                // closeScene drops the GameWorld and releases the tile cache before the save is
                // deleted, so buildScene then creates a fresh GameWorld.
                if (IsoEngineScreen != state) {
                    // abandon the old game and start a new one
                    closeScene();
                    resources.deleteGame();
                    stateChanged = true;
                    state = IsoEngineScreen;
                }
                return;
            case Calc_Score:
                // resources.closeScene is the resource holder's method, not this class's
                // closeScene, so the scene object stays in memory.
                if (ResultsScreen != state) {
                    stateChanged = true;
                    state = ResultsScreen;
                    resources.closeScene();
                }
                return;
            case Game_Over:
                if (GameOverScreen != state) {
                    stateChanged = true;
                    state = GameOverScreen;
                }
                return;
            case Save_State:
                // write save states
                resources.closeScene();
                return;
            // Unknown event ids are ignored.
            default:
        }

        return;
    }

    /**
     * Map a raw key code to the game's key code
     *
     * @param keyCode
     *            the raw key code
     * @return the mapped key code
     */
    public final int mapKey(int keyCode) {
        // Codes -6, -7 and -9, and any code above 12, pass through unchanged; all other codes go
        // through GameUtil.mapKeyCode. If the result is 0 or above 12, the switch maps the raw
        // code instead. For example, 21 passes through as 21, which is above 12, so the switch
        // turns it into -6. A code of 5 that GameUtil maps to 0 falls to default and is returned
        // as 5.
        int mappedKey = (-6 == keyCode || -7 == keyCode || -9 == keyCode) ? keyCode : ((12 < keyCode) ? keyCode : GameUtil.mapKeyCode(canvas, keyCode));
        // test action fail
        if (0 == mappedKey || 12 < mappedKey)
        {
            // map special key codes
            switch (keyCode)
            {
                case -10:
                    mappedKey = -9;
                    break;
                case 20:
                    mappedKey = 8;
                    break;
                case 21:
                    mappedKey = -6;
                    break;
                case 22:
                    mappedKey = -7;
                    break;
                default:
                    mappedKey = keyCode;
            }
        }

        // pass back key
        return mappedKey;
    }

    /**
     * Does nothing before createCanvas has set the display, or after destroyApp has cleared it.
     */
    public final void vibrate(int duration) {
        if (null != display)
            display.vibrate(duration);
    }

    // state handlers

    private void closeScene() {
        // resetScreens runs before the reference is dropped, so the next buildScene starts from a
        // new GameWorld.
        if (null != scene) {
            // reset the cursor and the message queue
            scene.resetScreens();
            scene = null;
        }
        // The registry's tile cache is released even when no scene exists.
        TileCache tCache = (TileCache)GameSave.registry.get(GameSave.BOXED_13);
        if (null != tCache)
            tCache.release();
    }

    /**
     * Rebuilds the play screen in three canvas layers: layer 0 holds a black background, layer 1
     * the isometric map, and layer 7 a MenuPanel over the map. An existing GameWorld is reused.
     */
    private void buildScene() {
        // Expects the registry to hold a FontStyle under BOXED_1 and a FrameSet under BOXED_10 by
        // this point.
        final FontStyle titleBoxFont = (FontStyle)GameSave.registry.get(GameSave.BOXED_1);

        // build view group
        if (null == scene)
        {
            // create new game scene
            scene = new GameWorld();

            // Only a newly created world receives the resource holder; a reused world keeps its
            // own.
            scene.assets = resources;
        }

        // build parent group for buttons panel
        int titleBoxHeight = titleBoxFont.getHeight() + 3;

        // scene
        canvas.clearItems();

        // info titleBox
        Container viewGroup = new ViewGroup(canvas);

        // add tree
        canvas.addItem(0, viewGroup);

        // background
        ColorPanel background = new ColorPanel(viewGroup, 0, 0,
                canvasWidth, canvasHeight, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);
        // Colour 0 is black in the RGB value used by Graphics.
        background.setColor(0);

        // add children
        viewGroup.addChild(background);

        // A container only paints and steps its widgets while it is active.
        viewGroup.setActive(true);

        // add view group
        viewGroup = new ViewGroup(canvas);

        // add tree
        canvas.addItem(1, viewGroup);

        // map
        int mapHeight = Math.max(32 + ((FrameSet)GameSave.registry.get(GameSave.BOXED_10)).getHeight2(),
                ((titleBoxFont.getHeight() + 3) << 1) +
                ((FrameSet)GameSave.registry.get(GameSave.BOXED_10)).getHeight2());

        // The map starts below the title box and is shortened by mapHeight. mapHeight is the
        // larger of frame height + 32 and two title rows plus the frame height. Example: font
        // height 15 gives titleBoxHeight 18; with frame height 20, mapHeight = max(52, 36 + 20) =
        // 56; on a 220 px canvas the map gets 220 - (18 + 56) = 146 px.
        IsoMapScreen map = new IsoMapScreen(viewGroup, 0, titleBoxHeight, canvasWidth,
                canvasHeight - (titleBoxHeight + mapHeight),
                Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER);

        // pass data
        map.world = scene;
        // The map receives the world, the canvas and later the menu panel; the world then takes
        // the map as its listener. All of this follows construction and is not done in
        // constructors.
        map.gameCanvas = canvas;

        // add children
        viewGroup.addChild(map);

        // Next the MenuPanel covering the full canvas is created on layer 7, linked to the map
        // both ways.
        viewGroup.setActive(true);

        // create panel
        MenuPanel specDialog = new MenuPanel(canvas, 0, 0,
                canvasWidth, canvasHeight, map);

        // panel will draw additional entries
        canvas.addItem(7, specDialog);

        // pass data back to IsoMapScreen
        map.menu = specDialog;

        // set listeners
        scene.setListener(map);
    }

    /**
     * Compares exactly and is case-sensitive, so null, "on" or "yes" all give false.
     */
    private boolean isOn(String value) {
        if ("ON".equals(value) || "TRUE".equals(value))
            return true;
        else
            return false;
    }

    /**
     * Synchronized with pause and resume. Any exception while building a screen is printed, and
     * because stateChanged is already cleared, that screen is not retried until another state
     * change.
     */
    private synchronized void updateState() {
        // check if state change has been requested
        if (stateChanged) {
            // The flag is cleared before building, so a request made during the build is picked up
            // on the next pass.
            stateChanged = false;

            // call UI/logic engine
            try {
                switch (state) {
                    case SplashScreen:
                        // show splash screen
                        canvas.clearItems();
                        // The three splash images are loaded from the resource folder each time
                        // the splash screen is built.
                        MenuScreens.showAnimatedSplash(canvas,
                                canvasWidth,
                                canvasHeight,
                                resources,
                                Image.createImage(resources.resourcePath("ks.png")),
                                Image.createImage(resources.resourcePath("sc.png")),
                                Image.createImage(resources.resourcePath("sy.png")));
                        break;

                    case IsoEngineScreen:
                        // call play screen
                        buildScene();
                        break;

                    case MainMenuScreen:
                        // go to game menu
                        canvas.clearItems();
                        MenuScreens.buildMainMenu(canvas, canvasWidth, canvasHeight);
                        break;

                    case TitleScreen:
                        // title screen
                        canvas.clearItems();
                        MenuScreens.showTitleScreen(canvas,
                                canvasWidth,
                                canvasHeight,
                                Options_Menu);
                        break;

                    // These five screens share the text array read from hlp.dat. The current state
                    // is passed along with it to showMessage.
                    case HelpScreen:
                    case AboutScreen:
                    case CreditsScreen:
                    case LegalScreen:
                    case ScoreMenuScreen:
                        // show help, about, legal
                        canvas.clearItems();
                        // read resources
                        DataInputStream dis = new DataInputStream(
                                this.getClass().getResourceAsStream(resources.resourcePath("hlp.dat")));

                        MenuScreens.showMessage(canvas,
                                canvasWidth,
                                canvasHeight,
                                TextRecord.readArray(dis),
                                state,
                                getAppProperty("MIDlet-Name"),
                                getAppProperty("MIDlet-Version"));
                        break;
                    // Shows the play time from the resource holder; the false flag separates this
                    // from the game over screen, which passes true.
                    case ResultsScreen:
                        canvas.clearItems();

                        MenuScreens.showTimeResult(canvas,
                                canvasWidth,
                                canvasHeight, resources.playTime, false);
                        break;

                    // After showing the time, the game is discarded, both the scene in memory and
                    // the stored save.
                    case GameOverScreen:
                        canvas.clearItems();

                        MenuScreens.showTimeResult(canvas,
                                canvasWidth,
                                canvasHeight, resources.playTime, true);
                        closeScene();
                        resources.deleteGame();
                        break;

                    case ExitGameScreen:
                        // The canvas is not cleared here, so the dialog is added on top of the
                        // current items. Texts come from the BOXED_5 table by fixed index.
                        final TextRecord[] texts = (TextRecord[])GameSave.registry.get(GameSave.BOXED_5);

                        // Menu_Exit and Options_Menu are passed as the two event ids for the
                        // dialog's two texts.
                        MenuScreens.showTextDialog(canvas,
                                canvasWidth,
                                canvasHeight,
                                texts[27].toString(),
                                Menu_Exit,
                                texts[24].toString(),
                                Options_Menu,
                                texts[25].toString());
                        break;

                    // Like ExitGameScreen, this dialog is added without clearing the canvas. It
                    // passes Exit_Yes, which discards the game and starts a new one.
                    case VoidScreen:
                        final TextRecord[] texts1 = (TextRecord[])GameSave.registry.get(GameSave.BOXED_5);

                        MenuScreens.showTextDialog(canvas,
                                canvasWidth,
                                canvasHeight,
                                texts1[26].toString(),
                                Exit_Yes,
                                texts1[24].toString(),
                                Options_Menu,
                                texts1[25].toString());
                        break;

                    // This dialog gets one event id, with -1 and null in place of the second
                    // choice. Afterwards both the scene and the stored game are discarded.
                    case SpillScreen:
                        final TextRecord[] texts2 = (TextRecord[])GameSave.registry.get(GameSave.BOXED_5);

                        canvas.clearItems();

                        MenuScreens.showTextDialog(canvas,
                                canvasWidth,
                                canvasHeight,
                                texts2[35].toString(),
                                Options_Menu,
                                texts2[2].toString(),
                                -1,
                                null);
                        // release the scene
                        closeScene();
                        // drop the saved game
                        resources.deleteGame();
                        break;

                    case FreezeScreen:
                        final TextRecord[] texts3 = (TextRecord[])GameSave.registry.get(GameSave.BOXED_5);

                        canvas.clearItems();

                        TextRecord text = texts3[36];
                        // Puts the failing Throwable's class name into the message before it is
                        // rendered.
                        text.setExtra(0, exceptionName);

                        MenuScreens.showTextDialog(canvas,
                                canvasWidth,
                                canvasHeight,
                                text.toString(),
                                Options_Menu,
                                texts3[2].toString(),
                                -1,
                                null);
                        // release the scene
                        closeScene();
                        // Unlike SpillScreen, the saved game is left intact.
                        break;

                    // The third argument is true when a scene is in memory or a save exists. Cheat
                    // support comes from the JAD, and the last flag is false once any failure has
                    // been recorded.
                    case OptionsMenuScreen:
                        canvas.clearItems();
                        // re-craft menu
                        MenuScreens.buildOptionsMenu(canvas,
                                canvasWidth,
                                canvasHeight, (null != scene) || resources.hasSave,
                                isOn(getAppProperty("Cheat-Support")),
                                null == exceptionName);
                        break;

                    default:
                        break;
                }
            } catch (Exception ex) {
                // The screen may be left partly built, since clearItems may already have run.
                System.out.println("Failed switching to context:" + state);
                ex.printStackTrace();
            }
        }
    }

    // Runnable implementation

    /**
     * the thread code
     */
    public final void run() {
        // Each pass handles any pending screen change first, then advances the canvas one frame.
        while (running) {
            if (!paused) {
                // update state
                updateState();

                // update using bounds
                if (null != canvas) {
                    // A null bounds value from update, or from a caught failure, means nothing is
                    // repainted in this pass.
                    Bounds bounds;
                    try {
                        // update canvas
                        bounds = canvas.update();
                    } catch (RecordStoreException e) {
                        // A record store failure takes priority over the generic handler, because
                        // this catch is listed first.
                        bounds = null;

                        // notify exception
                        stateChanged = true;
                        state = SpillScreen;
                        // report error
                        exceptionName = e.getClass().getName();
                    } catch (Throwable t) {
                        // Any other failure in update switches to FreezeScreen; the next pass
                        // builds that screen.
                        bounds = null;
                        // notify exception
                        stateChanged = true;
                        state = FreezeScreen;
                        // report error
                        exceptionName = t.getClass().getName();
                        System.out.println(t.getMessage()); t.printStackTrace();
                    }
                    // Only the dirty area is repainted. For example, bounds (10, 20, 30, 40)
                    // repaint a 30 by 40 region at 10, 20.
                    if (null != bounds) {
                        // repaint canvas
                        canvas.repaint(bounds.x, bounds.y,
                                bounds.width, bounds.height);

                        // short pause before the next frame
                        try {
                            // The 10 ms sleep after each repainted frame gives other threads time
                            // to run.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    } else
                        Thread.yield();
                }
            } else {
                // While paused, the loop checks the flag again once per second, and again after
                // the loop ends it calls notifyDestroyed.
                try {
                    // wait until resume
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    // ignore
                }
            }
        }

        // force exit
        notifyDestroyed();
    }
}
