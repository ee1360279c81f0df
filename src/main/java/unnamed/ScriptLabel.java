package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ScriptLabel extends Cell
{
	public ScriptLabel(final DataInputStream stream) throws IOException
	{
		super(stream);
	}

	public final String getLabel(final GameWorld world)
	{
		// fill the first name's slot with the name this cell refers to
		final TextRecord text = world.names[0];

		// names[0] is changed in place, so every holder of that record sees the last name written.
		text.setExtra(0, world.names[column].toString());

		return text.toString();
	}
}
