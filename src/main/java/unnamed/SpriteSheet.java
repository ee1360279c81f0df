package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * This class handles frame animated sequences
 * <br><br>
 * It can handle variable sized frames, by being set to the largest width and height
 * of any in the collection of frames
 * <br><br>
 * All frames share a common reference point
 */
public final class SpriteSheet implements FrameSet
{
  public Image[]  frames;
  public int      offsetX;
  public int      offsetY;
  private int      maxWidth;
  private int      maxHeight;
  
  /**
   * Load the sprite animation from the given File stream
   * @param  input  Stream from which the sprite sheet resides
   * @throws  IOException  Thrown if reading from stream fails
   */
  public SpriteSheet(DataInputStream input)
        throws IOException
  {
    short count;
    
    // Find the number of frames in animation
    count = input.readShort();
    
    // Create array that can contain all the frames
    frames = new Image[count];
    
    // Read in the common reference point for these frames
    offsetX = input.readShort();
    offsetY = input.readShort();
    
    // Init dimensions to something we can work with
    maxWidth  = 0;
    maxHeight = 0;
    
    int size;
    int index = 0;
    int total = 0;
    byte[] data = null;
    
    // Read in each frame of the sprite animation and set frame memory
    for (index = 0; index < count; index++)
    {
      // Find size of next frame
      size = input.readInt();
      
      // The buffer is reused and only grows when a frame is larger than any before; createImage
      // reads just the first size bytes.
      if ((null == data) || (data.length < size)) {data = new byte[size];}

      total = 0;

      // Load the next loaded image array
      if (0 < size) {

        while (total < size) total += input.read(data, total, size - total);

        frames[index] = Image.createImage(data, 0, size);
        maxWidth      = Math.max(maxWidth, frames[index].getWidth());
        maxHeight     = Math.max(maxHeight, frames[index].getHeight());

      } else {

        // A size of 0 or less leaves the frame null and out of the maximum size; paintFrame draws
        // a white box for it.
        frames[index] = null;
      }
    }
    
    data = null; System.gc ();
  }

  // Release all frames and other memory
  public final void release ()
        {frames = null;}

  /*
   * Paints the specified frame to graphics context (pen)
   * @param  pen  Where to draw to ( can be anything from the screen to an image )
   * @param  frame  The frame to draw to the specified coordinates
   * @param  x  x coordinate of the frame's reference point
   * @param  y  y coordinate of the frame's reference point
   */
  public final void paintFrame(Graphics pen, int frame, int x, int y)
  {
    // A released sheet or an out-of-range frame draws nothing.
    if ((null != frames) && (0 <= frame) && (frames.length > frame))
    {
      Image image = frames[frame];

      // Anchor 20 is TOP | LEFT (16 + 4), so subtracting the offsets puts the reference point at
      // x, y.
      if (null != image) pen.drawImage(image, x-offsetX, y-offsetY, 20);
      else
      {
          pen.setColor (255, 255, 255);
          pen.fillRect (x - offsetX, y - offsetY, maxWidth, maxHeight);
      }
    }
  }

  /** @return  Returns the largest possible width of any frame */
  public final int getWidth2() {return maxWidth;}
  /** @return  Returns the largest possible height of any frame */
  public final int getHeight2() {return maxHeight;}
  /** @return  Returns the number of frames in the animation */
  public final int getCount()
      {return (null != frames ? frames.length : 0);}
}
