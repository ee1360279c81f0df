/*
 * A stream-loaded cell that adds an active flag, a code and two label indices, which writeTo
 * writes back in the same order the constructor reads them. getLabel joins the world's extras
 * entry for this cell's column with the active or inactive label, and activate can only turn the
 * flag on.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ChoiceEntry extends Cell
{
	private boolean active;
	public final int code;
	private int activeLabel;
	private int inactiveLabel;

	public ChoiceEntry(final DataInputStream stream) throws IOException
	{
		super(stream);
		active = stream.readBoolean();
		code = stream.readByte();
		activeLabel = stream.readByte();
		inactiveLabel = stream.readByte();
	}

	public final void writeTo(final DataOutputStream stream) throws IOException
	{
		super.writeTo(stream);
		stream.writeBoolean(active);
		stream.writeByte(code);
		stream.writeByte(activeLabel);
		stream.writeByte(inactiveLabel);
	}

	public final String getLabel(final GameWorld world)
	{
		final StringBuffer buffer = new StringBuffer(
				world.extras[column].toString());

		if (active)
		{
			buffer.append(world.labels[activeLabel].toString());
		}
		else
		{
			buffer.append(world.labels[inactiveLabel].toString());
		}

		return buffer.toString();
	}

	public final boolean isActive()
	{
		return active;
	}

	public final void activate()
	{
		active = true;
	}
}
