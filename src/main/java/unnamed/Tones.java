package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

// Plays single tones through the device's tone generator.
public final class Tones
{
    public static final void playTone (int note, int duration, int volume)
            throws MediaException
      {
        // note is a MIDI note number 0 to 127; failures reach the caller.
        Manager.playTone (note, duration, volume);
      }
  }
