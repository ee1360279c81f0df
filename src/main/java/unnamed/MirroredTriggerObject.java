/*
 * Trigger whose neighbour cells use other offsets. Compared with TriggerObject, types 250/254 and
 * 252/256 shift one column right, types 251/255/258 use one row less, and 253/257 are unchanged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MirroredTriggerObject extends TriggerObject {

	public MirroredTriggerObject(int type, DataInputStream input, GameWorld world) throws IOException {
		super(type, input, world);
	}

	public final void updateNeighbour(int c, int r, int index) {
		switch (type) {
			case 250:
			case 254:
				neighbours[index] = map.getCell(c + index + 1, r + 1);
				break;

			case 251:
			case 255:
			case 258:
				neighbours[index] = map.getCell(c - 1, r + index);
				break;

			case 252:
			case 256:
				neighbours[index] = map.getCell(c + index + 1, r - 1);
				break;

			case 253:
			case 257:
				neighbours[index] = map.getCell(c + 1, r + index);
				break;
		}
	}
}
