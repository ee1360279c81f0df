package unnamed;

import iso.DaVinciMidlet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;

/**
 * Loads the game's resources from the resource folder: fonts, menu texts and
 * images into the registry, level data, drawables and map objects.
 * Packed files (img0.dat, t, m and d files of each chapter) start with an
 * offset table that GameSave.skipToOffset reads.
 */
public final class ResourceLoader extends GameSave
{
    /** Next loading step of loadNextResources(). */
    private int loadStep;


    /**
     * @param version        Save profile name: the MIDlet version.
     * @param defaultSound   Music on in a new profile.
     * @param soundSupport   Music allowed at all.
     * @param vibrateSupport Vibration allowed.
     * @param folder         Resource folder.
     * @param owner          The MIDlet.
     */
    public ResourceLoader( String version, boolean defaultSound,
            boolean soundSupport, boolean vibrateSupport, String folder,
            DaVinciMidlet owner ) {
        super( version, defaultSound, soundSupport, vibrateSupport, folder, owner );
        loadStep = 0;
        // The loader registers itself under BOXED_12, where panels look up the GameSave.
        registry.put( BOXED_12, this );
    }


    /**
     * Opens entry of a packed resource file.
     */
    private DataInputStream openPacked( String name, int entry ) throws IOException {
        // A missing file gives a null stream, so it fails at the first read rather than here.
        DataInputStream input = new DataInputStream(
            getClass().getResourceAsStream( resourcePath( name ) ) );
        skipToOffset( input, entry );
        return input;
    }


    /** Opens the level's texts. */
    public final DataInputStream openLevelTexts( int level ) throws IOException {
        // A level number holds the chapter in its hundreds and a 1-based entry in the rest.
        // Example: level 203 is entry 2 of t2.dat.
        return openPacked( "t" + ( level / 100 ) + ".dat", level % 100 - 1 );
    }


    /** Opens the level's layout: size, spawn points and static objects. */
    public final DataInputStream openLevelLayout( int level ) throws IOException {
        return openPacked( "m" + ( level / 100 ) + ".dat", level % 100 - 1 );
    }


    /** Opens the level's objects as the level starts. */
    public final DataInputStream openLevelObjects( int level ) throws IOException {
        return openPacked( "d" + ( level / 100 ) + ".dat", level % 100 - 1 );
    }


    /**
     * Loads drawable id from img0.dat; its first byte tells its class.
     */
    public final FrameSet loadEntity( int id ) throws IOException {
        DataInputStream input = openPacked( "img0.dat", id );
        FrameSet entity;
        // Any first byte other than 0, 1 or 2 is read as a LineGraph.
        switch ( input.readByte() ) {
            case 0:
                entity = new SpriteSheet( input );
                break;
            case 1:
                entity = new TiledImage( input );
                break;
            case 2:
                entity = new ShapeSet( input );
                break;
            default:
                entity = new LineGraph( input );
                break;
        }
        // The stream is closed on return, so each drawable must read all its data in its
        // constructor.
        input.close();
        return entity;
    }


    /**
     * Reads an object's type and builds the object of that type, with its view.
     */
    public final MapObject createEntity( DataInputStream input, GameWorld world )
            throws Exception {
        final int type = input.readShort();
        MapObject object;
        switch ( type ) {
            case 2:  // floor
            case 3:  // wall
                object = new LayerObject( type, input, world );
                break;
            case 4:
                object = new LevelExit( type, input, world );
                break;
            case 5:
                object = new Actor( type, input, world );
                break;
            case 6:
                object = new ItemLayer( type, input, world );
                break;
            case 7:
                object = new TileRing( type, input, world );
                break;
            case 8:
                object = new Trap( type, input, world );
                break;
            case 9:
                object = new CountedTrigger( type, input, world );
                break;
            case 10:
                object = new SequenceMover( type, input, world );
                break;
            case 12:
                object = new TimedSpawner( type, input, world );
                break;
            case 19:  // gate watching the tile below
            case 23:  // gate watching the tile left
            case 24:  // gate leaves
            case 25:
            case 26:
                object = new Gate( type, input, world );
                break;
            case 250:
            case 251:
            case 252:
            case 253:
                object = new TriggerObject( type, input, world );
                break;
            case 254:
            case 255:
            case 256:
            case 257:
            case 258:
                object = new MirroredTriggerObject( type, input, world );
                break;
            default:
                // An unknown type aborts the whole read, because the stream position after it
                // cannot be known.
                throw new IOException( "Unknown object type: " + type );
        }
        object.sprite = createView( object );
        return object;
    }


    /**
     * @return The view drawing the object.
     */
    public final FrameAnimation createView( MapObject object ) {
        // Type 0 is checked first, so the player gets a PlayerSprite even though it is a
        // MovingActor. A type-0 object must be a MovingActor.
        if ( 0 == object.type ) {
            return new PlayerSprite( ( MovingActor )object );
        }
        if ( object instanceof MovingActor ) {
            return new AnimatedSprite( ( MovingActor )object );
        }
        if ( object instanceof Actor ) {
            return new ActorOverlay( ( Actor )object );
        }
        if ( object instanceof Gate ) {
            // An open gate (state 3) draws its second frame.
            DigitDisplay view = new DigitDisplay( object );
            view.setCount( 1, 3 );
            return view;
        }
        return new FrameAnimation();
    }


    /**
     * Loads one part of the resources a call: fonts, menu texts, images.
     * @return True once all are loaded.
     */
    public final boolean loadNextResources() {
        try {
            // Each call does one step and advances loadStep: fonts, then texts, then images. From
            // step 3 it only returns true.
            switch ( loadStep ) {
                case 0:
                    registry.put( BOXED_0, new FontStyle( Font.FACE_PROPORTIONAL,
                        Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x301000 ) );
                    registry.put( BOXED_1, new FontStyle( Font.FACE_PROPORTIONAL,
                        Font.STYLE_BOLD, Font.SIZE_SMALL, 0x000000 ) );
                    registry.put( BOXED_2, new FontStyle( Font.FACE_PROPORTIONAL,
                        Font.STYLE_PLAIN, Font.SIZE_MEDIUM, 0x301000 ) );
                    registry.put( BOXED_3, new FontStyle( Font.FACE_PROPORTIONAL,
                        Font.STYLE_PLAIN, Font.SIZE_MEDIUM, 0x908070 ) );
                    registry.put( BOXED_4, new FontStyle( Font.FACE_PROPORTIONAL,
                        Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xB00000 ) );
                    registry.put( BOXED_7, new FontStyle( Font.FACE_PROPORTIONAL,
                        Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xFFFFFF ) );
                    registry.put( BOXED_8, new FontStyle( Font.FACE_PROPORTIONAL,
                        Font.STYLE_BOLD, Font.SIZE_LARGE, 0xFFFFFF ) );
                    break;
                case 1:
                    DataInputStream input = new DataInputStream(
                        getClass().getResourceAsStream( resourcePath( "txt.dat" ) ) );
                    registry.put( BOXED_5, TextRecord.readArray( input ) );
                    input.close();
                    break;
                case 2:
                    registry.put( BOXED_9, loadEntity( 4 ) );
                    registry.put( BOXED_10, loadEntity( 5 ) );
                    registry.put( BOXED_11, loadEntity( 8 ) );
                    registry.put( BOXED_15, loadEntity( 9 ) );
                    break;
                default:
                    return true;
            }
        } catch ( IOException e ) {
            // Only the message of the IOException is kept.
            throw new IllegalStateException( "Failed loading resources: " + e.getMessage() );
        }
        ++loadStep;
        return false;
    }


    /**
     * Vibrates for the given time when vibration is on.
     */
    public final void vibrate( int duration ) {
        // Vibration follows the sound-effects setting.
        if ( sfxOn ) {
            midlet.vibrate( duration );
        }
    }


    /**
     * Adds the menu background to the container: a plain colour under a tiled pattern.
     */
    public final void addBackground( Container content, int x, int y, int w, int h ) {
        ColorPanel background = new ColorPanel( content, x, y, w, h, Widget.ALIGN_HCENTER, Widget.ALIGN_VCENTER );
        background.setColor( 0xEDD5AD );
        content.addChild( background );

        FrameSet pattern = ( FrameSet )registry.get( BOXED_11 );
        // The pattern is absent until images are loaded, and the plain colour is then used alone.
        if ( null != pattern ) {
            IconWidget tiles = new TiledBackground( content, x, y, w, h, Widget.ALIGN_LEFT, Widget.ALIGN_TOP );
            tiles.setIcon( pattern );
            tiles.setFrame( 0 );
            content.addChild( tiles );
        }
    }
}
