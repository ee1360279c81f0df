/*
 * Map object that waits for an event and then removes itself. It reads a trigger id and parameter
 * after the base data. onEvent moves state from 0 to 1 when a type 0 sender meets the condition;
 * the next update sets state 3, takes the object off the map, returns the cells it covered and
 * uses the actor that set it off.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TriggerObject extends ActiveObject implements EventListener {

	private int triggerId;
	private int triggerParam;
	public Tile[] neighbours;
	private Actor usedItem;


	public TriggerObject(int type, DataInputStream input, GameWorld world) throws IOException {
		super(type, input, world);
		triggerId = input.readShort();
		triggerParam = input.readByte();

		// One slot per cell along the longer side, less one: a 3 by 1 object gets 2 slots, and a 1
		// by 1 object gets none.
		neighbours = new Tile[Math.max(xDim, yDim) - 1];
		usedItem = null;
	}


	/**
	 * Only id and parameter are added here; neighbours are rebuilt by placeAt, and usedItem is not
	 * kept.
	 */
	public final void save(DataOutputStream out) throws IOException {
		super.save(out);
		out.writeShort(triggerId);
		out.writeByte(triggerParam);
	}

	public final Bounds update() throws Exception {
		Bounds bounds = null;
		
		// If triggered, remove self.
		if (1 == state) {
			int c = tiles[0].column;
			int r = tiles[0].row;
			// State becomes 3 first, so moveTo only releases the layer and tiles without claiming
			// them again.
			state = 3;

			moveTo(c, r);
			// The returned bounds are in cells and cover the object's former area.
			bounds = new Bounds(c, r, xDim, yDim);
			
			// Release the piece that triggered this object.
			if (null != usedItem) {
				usedItem.use();
				usedItem = null;
			}
			
		}

		return bounds;
	}

	public final boolean isTrigger() {
		return true;
	}

	public final boolean moveTo(int c, int r) {
		// (Re-)enter layer.
		if (null != tiles[0]) {
			map.clearLayer(this, tiles[0].column, tiles[0].row, index);
			removeFromTiles();
		}
		if (3 != state) {
			if (map.setLayer(this, c, r, index)) {
				placeAt(c, r);
				return true;
			}
			System.out.println(new StringBuffer().append("Failed setting layer: [").append(c).append(',').append(r).append(',').append(index).append("] for ").append(toString()).toString());
			return false;
		}
		return true;
	}

	public final void onEvent(StatefulObject object) {
		// Only type 0 senders affect a pending object.
		if (null == object || 0 != object.type || 0 != state) {
			return;
		}

		// Without a trigger id, any such event activates the object.
		if (-1 == triggerId) {
			state = 1;
			return;
		}

		// Type 0 senders are cast to PlayerActor, so a type 0 sender must be one.
		PlayerActor player = (PlayerActor)object;

		// Id 20 checks the player's readiness for the parameter and records no actor, so update
		// uses nothing.
		if (20 == triggerId) {
			if (player.hasReady(triggerParam)) {
				state = 1;
			}
		} else {
			// Activate when the selected actor's code matches the trigger parameter.
			Actor piece = player.getSelected();
			if (null != piece && triggerParam == piece.getCode()) {
				state = 1;
				usedItem = piece;
			}

		}
	}

	// Neighbouring cells depend on the object type.
	public void updateNeighbour(int c, int r, int index) {
		// Types not listed leave the slot as it is. Type 250 at (4,7) with index 1 reads cell
		// (5,8).
		switch (type) {
			case 250:
			case 254:
				neighbours[index] = map.getCell(c + index, r + 1);
				break;

			case 251:
			case 255:
			case 258:
				neighbours[index] = map.getCell(c - 1, r + index + 1);
				break;

			case 252:
			case 256:
				neighbours[index] = map.getCell(c + index, r - 1);
				break;

			case 253:
			case 257:
				neighbours[index] = map.getCell(c + 1, r + index);
				break;
		}
	}

	public final void placeAt(int c, int r) {
		super.placeAt(c, r);

		// Only a pending object claims neighbour cells.
		if (0 == state) {
			// Add neighbouring layer positions.
			int length = neighbours.length;
			for (int i = 0; length > i; ++i) {
				updateNeighbour(c, r, i);

				if (null != neighbours[i]) {
					neighbours[i].addPiece(this, false);
				}
			}
		}
	}

	public final void removeFromTiles() {
		// Remove object from current position.
		super.removeFromTiles();

		// Remove neighbouring layer positions.
		int length = neighbours.length;
		for (int i = 0; length > i; ++i) {
			if (null != neighbours[i]) {
				neighbours[i].removePiece(this, false);
			}
			// Slots are cleared even when empty, so a type that assigns nothing keeps them null.
			neighbours[i] = null;
		}
	}
}
