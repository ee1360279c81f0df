package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Simple way of playing sounds.
 */
public final class SoundPlayer implements PlayerListener
{
    /** Last started player. */
    public static Player current;

    private byte[]       data              = null;
    private Player       player;
    /** Playback state: 0 started, 1 stopped, 3 closed. */
    private int          state             = 3;
    /** Number of sound repeats. */
    private int          loopCount         = 1;

    /** Program-generated tone frequency. */
    private int          toneFreq          = 0;
    /** Program-generated tone duration. */
    private int          toneDuration;


    static {
        // Tone frequencies (Hz) with matching MIDI note numbers; unused.
        int[][] toneTable = {{28, 21}, {31, 23}, {33, 24}, {37, 26}, {41, 28}, {44, 29}, {49, 31}, {55, 33}, {62, 35},
                {65, 36}, {73, 38}, {82, 40}, {87, 41}, {98, 43}, {110, 45}, {123, 47}, {131, 48}, {147, 50}, {165, 52},
                {175, 53}, {196, 55}, {220, 57}, {247, 59}, {262, 60}, {294, 62}, {330, 64}, {349, 65}, {392, 67},
                {440, 69}, {494, 71}, {523, 72}, {587, 74}, {659, 76}, {698, 77}, {784, 79}, {880, 81}, {988, 83},
                {1047, 84}, {1175, 86}, {1319, 88}, {1397, 89}, {1568, 91}, {1760, 93}, {1976, 95}, {2093, 96},
                {2349, 98}, {2637, 100}, {2793, 101}, {3136, 103}, {3520, 105}, {3951, 107}, {4186, 108}};
    }


    /**
     * Constructor.
     */
    public SoundPlayer( byte[] rawData, int flags ) {
        load( rawData, flags );
    }

    
    private void createPlayer() {
        try {
            // On failure the exception is only printed. If player is still null, play calls this
            // again.
            String mediaType    = MediaUtil.detectMimeType( data );

            ByteArrayInputStream is  = new ByteArrayInputStream( data );
            player                   = Manager.createPlayer( is, mediaType );
            player.addPlayerListener( this );
            player.realize();
            player.setLoopCount( 1 );
            is.close();

        } catch ( Exception e ) {
            System.out.println(e.toString());
        }

    }

    
    /**
     * Stores given byte array as sound data and creates a realized player.
     * 
     * @param rawData       Full sound file as byte array.
     */
    public final void load( byte[] rawData, int flags )
            throws IllegalArgumentException {
        this.data        = rawData;

        createPlayer();

        // The state becomes 1 even when the player could not be created.
        state            = 1;
    }

    
    /**
     * Starts this player from the initial position for give amount of times.
     * @param loop Number of times to repeat;
     * zero (0) means loop this media infinitely.
     * @throws IllegalArgumentException
     */
    public final synchronized void restartWith( int loop )
            throws IllegalArgumentException {

        try {
            // Rewinding is skipped when already at the start. Failures are printed and playback
            // still goes ahead.
            if ( player != null && player.getMediaTime() != 0 ) {
               player.setMediaTime( 0 );
            }
        } catch ( MediaException ex ) {
            System.out.println( ex.toString() );
        } catch ( Exception ex ) {
            System.out.println( ex.toString() );
        }

        // 0 means endless and becomes -1, the loop value the media API uses for that. 3 plays
        // three times.
        loopCount        = 0 == loop ? -1 : loop;
        play();
    }
    

    /**
     * Starts playing loaded sound.
     */
    public final synchronized void play() {
        try {
            // Use tone if available.
            if ( 0 != toneFreq ) {
                // A tone bypasses player, current and state entirely.
                Manager.playTone( toneFreq, toneDuration, 100 );

            } else {
            
                if ( null == player ) {
                   createPlayer();
                }

                // current is shared by all instances, so only one player sounds at a time. A
                // different, unclosed player is stopped and deallocated first.
                if ( current != null && current != player ) {
                    
                    // stop the previous player unless it is closed
                    if ( current.getState() != Player.CLOSED ) {
                        current.stop();
                        current.deallocate();
                    }

                    // prefetch runs only when switching from another player.
                    player.prefetch();

                }

                int pcs = player.getState();
                // The loop count cannot be set on a started player, so a restart during playback
                // keeps the old count.
                if( pcs != Player.STARTED && pcs != Player.CLOSED ) {
                    player.setLoopCount( loopCount );
                }

                pcs = player.getState();
                if( pcs != Player.CLOSED ) {
                    player.start();
                }

                current = player; 
                state = 0;
            }
        } catch ( MediaException ex ) {
            System.out.println( ex.toString() );
        } catch ( Exception ex ) {
            System.out.println( ex.toString() );
        }
    }
    
    
    /**
     * Stops playback.
     */
    public final synchronized void stop() {
        try {
            // Stop only non-tone sounds with an open player.
            if ( 0 == toneFreq && player != null 
                    && player.getState() != Player.CLOSED ) {

                // state is also set to 1 by the STOPPED event in playerUpdate.
                player.stop();
                state = 1;
            }
        } catch ( MediaException ex ) {
            System.out.println( ex.toString() );
        } catch ( Exception ex ) {
            System.out.println( ex.toString() );
        }
    }


    /**
     * @see javax.microedition.media.PlayerListener
     */
    public final void playerUpdate( Player player, String event, Object eventData ) {
        if ( event == PlayerListener.STARTED ) {
            state = 0;

        } else if ( event == PlayerListener.STOPPED 
                || event == PlayerListener.END_OF_MEDIA) {
            state = 1;

        } else if (event == PlayerListener.CLOSED) {
            state = 3;
        }
    }
}
