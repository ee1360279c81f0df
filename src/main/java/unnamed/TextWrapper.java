package unnamed;

/**
 * Each nextLine call consumes the text it returns from source. Once the last line is taken, source
 * is null and later calls return null.
 */
public final class TextWrapper
{

    /**
     * The source string containing whitespace.
     */
    private String source;

    /**
     * Creates a new input text wrapper.
     * @param source The whitespace-encoded string.
     */
    public TextWrapper(String source)
    {
        this.source = source;
    }

    /**
     * Returns the next line at most width pixels in size.
     * @param font The font to use to determine line width.
     * @param style The font style used to measure the line.
     * @param width The maximum line width.
     * @return The resulting line, or null if no source.
     */
    public final String nextLine(FontStyle font, int style, int width)
    {

        // If no source, return null.
        String result = null;
        if (null != source)
		{

        	// Initialize the string as the entire source string.
            int end = source.length() - 1;
            int head = -1;
            String line = source;

            // If the string is larger than the width, cut it in half and retry.
            while (font.stringWidth(line, style) > width)
            {
                // This halves the length until a prefix fits. For a 41-character source the ends
                // tried are 40, 20, 10 and so on; the first test is on the whole source.
                end >>= 1;
                line = source.substring(0, end);
            }

			// Extend the line until it has to be cut.
			boolean finished = false;
            while (!finished)
			{

				// If possible, cut the string based on a newline.
				int newline = line.indexOf('\n');
				if (-1 < newline)
                {
                	// A newline ends the line early. It is dropped, and the returned line is
                	// trimmed.
                	line = (result = source.substring(0, newline).trim());
                	source = source.substring(newline + 1, source.length());
					end = source.length();
                    finished = true;
                }

				// If the string is too wide, crawl back to the last space.
                else if (font.stringWidth(line, style) > width)
                {
                    // head is the last length that fit. The search goes back from there to a
                    // space; if none is found before index 0, the line is cut at head mid-word.
                    int space = head;
                    while (' ' != source.charAt(space) && 0 < space)
					{ space--; }
					if (0 == space)
					{
						space = head;
					}
                    line = (result = source.substring(0, space).trim());
                    // The space at the cut is skipped so the next line does not start with it.
                    source = source.substring((' ' == source.charAt(space)) ? space + 1 : space, source.length());
					end = source.length();
                    finished = true;
                }

				// If at the end of the string, return the string.
				else if (end == source.length())
				{
					line = (result = line.trim());
					end = source.length();
					source = null;
                    finished = true;
				}

				// Otherwise, advance the head.
				else
				{
					// The line grows by one character per pass until it is too wide, reaches a
					// newline or covers all the source.
					head = end;
					end++;
					line = source.substring(0, end);
				}

			}

		}
        return result;

    }

}
