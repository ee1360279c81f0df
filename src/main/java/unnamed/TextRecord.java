package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A text record for one of the several text resources.
 */
public final class TextRecord
{

    /**
     * This record's primary text lines.
     */
    private String[] lines;

    /**
     * This record's secondary text lines.
     */
    private String[] extras;

    /**
     * Another record appended to this one.
     */
    private TextRecord next;

    /**
     * The combined string buffer.
     */
    private static StringBuffer buffer;

    /**
     * Loads a text record from a stream.
     * @param stream The stream to read from.
     */
    public TextRecord(DataInputStream stream) throws IOException
    {

        // Create the array of extra records using the count.
        short extraCount = stream.readShort();
        // Extras are not read from the stream, only sized. A count of zero or less leaves extras
        // null, and the slots start null until setExtra fills them.
        if (0 < extraCount)
        {
            extras = new String[extraCount];
        }

        // Create the array of primary records using the count, and load each
        // in order.
        short lineCount = stream.readShort();
        // Stream layout: extra count, line count, then that many UTF strings. A negative line
        // count throws here.
        lines = new String[lineCount];
        for (int index = 0; index < lineCount; index++)
        {
            lines[index] = stream.readUTF();
        }

        // Initialize the appended record to null.
        next = null;

        // Create the buffer if it doesn't exist.
        if (null == buffer)
		{
        	// One buffer is shared by all records, so toString on two records must not overlap.
        	buffer = new StringBuffer(64);
		}

    }

    /**
     * Updates the contents of one of the extra text lines.
     * @param index The extra line to update.
     * @param value The value to set as the extra line.
     */
    public final void setExtra(int index, String value)
    {
    	// The array of extra lines exists.
        if (null != extras)
		{
        	// The given index is within the range.
        	if (extras.length > index)
        	{
                // An index past the end is ignored. A negative index throws.
                extras[index] = value;
			}
		}
    }

    /**
     * Sets one of the extra lines based on an int value.
     * @param index The extra line to update.
     * @param value The value to set as the extra line.
     */
    public final void setExtraInt(int index, int value)
    {
        setExtra(index, Integer.toString(value));
    }

    /**
     * Translates the record to text.  If there's only one primary line and no
     * extras, simply return that; otherwise combine all elements.
     * @return The record text.
     */
    public final String toString()
    {

		// Single text line and no extras -- return it by value.
        if ((null != lines) && (1 == lines.length) && (null == extras))
		{
        	// Any extras array, even one with only null slots, forces the buffer path.
        	return lines[0];
		}

		// Multiple or appended lines are present.  Combine recursively.
        buffer.delete(0, buffer.length());
        appendLines();
        return buffer.toString();

    }

    /**
     * Appends the text lines to the stream buffer.
     */
    private void appendLines()
    {

        if (null != lines)
		{

            // Iterate over the lines; if a line is present, append it.  If an
            // extra line is present and non-null, append it as well and nullify
            // the extra line element.
            int length = lines.length;
			// Line i is followed by extra i. Lines "Score: " and " pts" with extra "12" give
			// "Score: 12 pts". Each extra is cleared once used, so a second toString omits it
			// unless it is set again.
			for (int index = 0; length > index; index++)
            {
                if (null != lines[index])
				{
                    buffer.append(lines[index]);
				}
                if (null != extras && index < extras.length)
				{
					if (null != extras[index])
					{
						buffer.append(extras[index]);
						extras[index] = null;
					}
                }
            }

		}

        // Append the next record's lines with a space in between, and nullify
        // the reference to it.
        if (null != next)
        {
            buffer.append(' ');
            next.appendLines();
            // The appended record is consumed and is included only once.
            next = null;
        }

    }

    /**
     * Reads an entire array of text records from a stream.
     * @param stream The stream to read from.
     */
    public static final TextRecord[] readArray(DataInputStream stream) throws IOException
    {
    	short count;
        // Records are stored back to back after a short count.
        TextRecord[] records = new TextRecord[count = stream.readShort()];
        for (int index = 0; index < count; index++)
        {
            records[index] = new TextRecord(stream);
        }
        return records;
    }

}
