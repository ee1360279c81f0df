package unnamed;

import java.io.IOException;

/*
 * Used to keep track of all the types of sound formats that can be used
 */
public final class AudioType
{
    /** Mime type of the audio format */
    private String mimeType;

    /**
     * Maps the format id to its mime type
     * @param value Unused
     * @param typeId The format id
     * @param name The name of the file with which we can display error types
     * @throws <code>IOException</code> If <code>typeId</code> is not valid
     */
    public AudioType(int value, int typeId, String name)
            throws IOException
      {
        // value is never read; only typeId picks the format.
        switch (typeId)
          {
          case 0:
            // WAV
            mimeType = "audio/x-wav";
            break;

          case 1:
            // MIDI
            mimeType = "audio/midi";
            break;

          case 2:
            // MP3
            mimeType = "audio/mp3";
            break;

          case 3:
            // AMR
            mimeType = "audio/amr";
            break;

          case 4:
            // QCELP ( Qualcomm Code Excited Linear Prediction )
            mimeType = "audio/vnd.qcelp";
            break;

          // Any id outside 0 to 4 lands here; the null mime type is then turned into an
          // IOException naming the file.
          default:
            mimeType = null;
            break;
          }

        // Check for errors
        if (null == mimeType)
          {
            throw new IOException("Invalid audio format: " + name);
          }
      }
  }
