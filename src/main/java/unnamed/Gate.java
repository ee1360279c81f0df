package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
	A passable barrier between cells.
 */
public final class Gate extends ActiveObject
		implements EventListener {
	//===========================================================
	// variables
	//-----------------------------------------------------------
	/** Opening rule; 20 opens with a queued item, else with the selected one. */
	private int kind;
	/** Item code that opens us. */
	private int itemCode;
	private int linkedType;
	/** The selected item that opened us. */
	private Actor source;
	private Tile listener;

	//===========================================================
	// methods
	//-----------------------------------------------------------
	/**
		Load from the stream.
	 */
	public Gate(int id, DataInputStream stream, GameWorld world)
			throws IOException {
		super(id, stream, world);
		// Fields are read in the order and widths save writes them: short, byte, short. itemCode
		// comes back sign-extended, so only codes in -128..127 survive a round trip.
		this.kind = stream.readShort();
		this.itemCode = stream.readByte();
		this.linkedType = stream.readShort();
		// Others as default values.
		this.source = null;
	}

	public final void save(DataOutputStream stream) throws IOException {
		super.save(stream);
		stream.writeShort(this.kind);
		stream.writeByte(this.itemCode);
		stream.writeShort(this.linkedType);
	}

	/**
		Open once triggered.
		Returns a possibly null Bounds to redraw.
	 */
	public final Bounds update() throws Exception {
		Bounds box = null;
		// Only onEvent sets state 1. This block runs once, and then state 3 stops it from
		// repeating.
		if (1 == this.state) {
			// Save position. Clear displayed cells.
			int saveX = this.tiles[0].column;
			int saveY = this.tiles[0].row;
			box = new Bounds(saveX, saveY, this.xDim, this.yDim);
			this.removeFromTiles();
			// This is set before placeAt so the open gate does not watch a neighbour again,
			// because placeAt only adds a listener while state is 0.
			this.state = 3;
			box.unionWith(this.map.removeObjectsOfType(this.linkedType));
			if (null != this.source) {
				// Mark event source as done.
				this.source.use();
				// Cleared so the selected item is used only once.
				this.source = null;
			}
			// Re-place at the saved position.
			this.placeAt(saveX, saveY);
		}
		return box;
	}

	public final boolean isTrigger() {
		return true;
	}

	/**
		Moves the gate to the given location.
		true - We fit.
		false - The position is blocked.
	 */
	public final boolean moveTo(int tx, int ty) {
		if (null != this.tiles[0]) {
			this.map.clearLayer(this, this.tiles[0].column, this.tiles[0].row, this.index);
			this.removeFromTiles();
		}
		// On failure the gate has already left its old cells and stays off the map.
		if (this.map.setLayer(this, tx, ty, this.index)) {
			this.placeAt(tx, ty);
			return true;
		}
		System.out.println("Failed setting layer: [" + tx + ',' + ty + ',' + this.index + "] for " + this.toString());
		return false;
	}

	/**
		Puzzle listener.
		@param event The sender of the event.
	 */
	public final void onEvent(StatefulObject event) {
		if (null != event && 0 == event.type) {
			if (0 == this.state) {
				// Type 0 events are assumed to come from a PlayerActor; any other sender throws
				// ClassCastException.
				PlayerActor player = (PlayerActor)event;
				if (20 == this.kind) {
					// Open with queued item.
					if (player.hasReady(this.itemCode)) {
						this.state = 1;
					}
				} // fi
				else {
					// Open with selected item.
					Actor actor = player.getSelected();
					if (null != actor && this.itemCode == actor.getCode()) {
						this.state = 1;
						this.source = actor;
					}
				} // fi
			} // fi
		} // fi
	}

	/**
		Place us and, while closed, watch the neighbouring tile.
	 */
	public final void placeAt(int tx, int ty) {
		super.placeAt(tx, ty);
		if (0 == this.state) {
			// Type 19 watches the cell below, type 23 the cell to the left, and other types watch
			// none.
			if (19 == this.type) {
				this.listener = this.map.getCell(tx, ty + 1);
			}
			else if (23 == this.type) {
				this.listener = this.map.getCell(tx - 1, ty);
			}
			if (null != this.listener) {
				this.listener.addPiece(this, false);
			}
		}
	}

	public final void removeFromTiles() {
		super.removeFromTiles();
		if (null != this.listener) {
			this.listener.removePiece(this, false);
		}
		// Nulling it stops a second removal from detaching twice.
		this.listener = null;
	}
}
