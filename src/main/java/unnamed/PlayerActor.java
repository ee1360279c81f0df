package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
	The player: the character played, Leonardo or Salai.
	We maintain separate item lists for each of our two sides.
 */
public final class PlayerActor extends StatefulObject {
	//===========================================================
	// variables
	//-----------------------------------------------------------
	/** Buddy */
	public PathMover partner = null;
	public int side;
	/** Item lists, one per side. */
	private Vector [] lists;
	/** Selected index in each side's list, -1 when none. */
	private int [] selected;
	/** Items kept sorted by code. */
	public Vector queue;
	public int spawnIndex;

	//===========================================================
	// methods
	//-----------------------------------------------------------
	/**
		Load from the stream.
	 */
	public PlayerActor(int id, DataInputStream stream, GameWorld world)
			throws IOException {
		super(id, stream, world);
		this.side = stream.readByte();
		this.lists = new Vector [2];
		// Each list starts with a one-byte count. Each entry is two skipped bytes and a short
		// type, then the Actor's own data. Capacity is at least 5.
		byte count = stream.readByte();
		this.lists[0] = new Vector(5 < count ? count : 5);
		for (int j = 0; j < count; j ++ ) {
			stream.readByte();
			stream.readByte();
			short actorType = stream.readShort();
			Actor actor = new Actor(actorType, stream, world);
			this.lists[0].addElement(actor);
		}
		count = stream.readByte();
		this.lists[1] = new Vector(5 < count ? count : 5);
		for (int j = 0; j < count; j ++ ) {
			stream.readByte();
			stream.readByte();
			short actorType = stream.readShort();
			Actor actor = new Actor(actorType, stream, world);
			this.lists[1].addElement(actor);
		}
		this.selected = new int [2];
		this.selected[0] = stream.readByte();
		this.selected[1] = stream.readByte();
		count = stream.readByte();
		this.queue = new Vector(5 < count ? count : 5);
		for (int j = 0; j < count; j ++ ) {
			stream.readByte();
			stream.readByte();
			short actorType = stream.readShort();
			Actor actor = new Actor(actorType, stream, world);
			this.queue.addElement(actor);
		}
		this.spawnIndex = stream.readByte();
	}

	public final void save(DataOutputStream stream) throws IOException {
		// The state is reset to 0 before writing. The order below must match the constructor:
		// side, both lists, both selections, queue, spawn index.
		this.state = 0;
		super.save(stream);
		stream.writeByte(this.side);
		for (int i = 0; i < this.lists.length; i ++ ) {
			int size = this.lists[i].size();
			// Counts are written as single bytes and read back signed, so each list must stay
			// under 128 items.
			stream.writeByte(size);
			for (int j = 0; j < size; j ++ ) {
				Actor actor = (Actor)this.lists[i].elementAt(j);
				actor.save(stream);
			}
		}
		for (int i = 0; i < this.selected.length; i ++ ) {
			stream.writeByte(this.selected[i]);
		}
		int size = this.queue.size();
		stream.writeByte(size);
		for (int i = 0; i < size; i ++ ) {
			Actor actor = (Actor)this.queue.elementAt(i);
			actor.save(stream);
		}
		stream.writeByte(this.spawnIndex);
	}

	/**
		Handle pending commands.
	 */
	public final Bounds update() throws Exception {
		Bounds box = null;
		// Commands 125 to 128 are consumed here by resetting queuedMove to -1. Any other value
		// goes to the base update.
		switch (this.queuedMove) {
			case 125:  // Next selected item.
				this.queuedMove = -1;
				box = this.cycleSelection(1);
				break;
			case 126:  // Prev selected item.
				this.queuedMove = -1;
				box = this.cycleSelection(-1);
				break;
			case 127:  // Toggle side.
				this.queuedMove = -1;
				box = this.toggleSide();
				break;
			case 128:  // Use selected item.
				this.queuedMove = -1;
				box = this.use();
				break;
			default:
				box = super.update();
				break;
		} // fi
		return box;
	}

	public final int getSide() {
		return this.side;
	}

	public final Actor getSelected() {
		// This assumes the side's selection is a valid index whenever the side's list is not
		// empty.
		if (0 < this.lists[this.side].size()) {
			return (Actor)this.lists[this.side].elementAt(this.selected[this.side]);
		}
		return null;
	}

	/**
		Process the use action.
	 */
	public final Bounds use() {
		// A selection of -1 means the side has no items.
		if (-1 != this.selected[this.side]) {
			this.map.showSelection((Actor)this.lists[this.side].elementAt(this.selected[this.side]));
		}
		return null;
	}

	/**
		Flip to other set of objects.
		Coordinate with buddy.
	 */
	public final Bounds toggleSide() throws Exception {
		Bounds box = null;
		// The sides switch only when the partner has reached all its waypoints. The positions are
		// then swapped, and the sprites are exchanged with their owners updated, so each look
		// stays with its side.
		if (0 == this.partner.pathLength()) {
			if (0 == this.side) {
				this.side = 1;
				this.partner.side = 0;
			}
			else {
				this.side = 0;
				this.partner.side = 1;
			}
			box = this.swapWithPartner();
			final AnimatedSprite tmp = (AnimatedSprite)this.sprite;
			this.sprite = this.partner.sprite;
			((AnimatedSprite)this.sprite).owner = this;
			tmp.owner = this.partner;
			this.partner.sprite = tmp;
			this.map.notifyChanged();
			if (0 < this.lists[this.side].size()) {
				this.map.showSelection((Actor)this.lists[this.side].elementAt(this.selected[this.side]));
			}
			else {
				this.map.showSelection(null);
			}
		} // fi
		return box;
	}

	private Bounds swapWithPartner() throws Exception {
		// Exchange positions.
		int ownX = this.tiles[0].column;
		int ownY = this.tiles[0].row;
		int ownDir = this.direction;
		int partnerX = this.partner.tiles[0].column;
		int partnerY = this.partner.tiles[0].row;
		int partnerDir = this.partner.getDirection();
		// Clear our layer first.
		this.map.clearLayer(this, this.tiles[0].column, this.tiles[0].row, this.index);
		this.removeFromTiles();
		this.partner.moveTo(ownX, ownY);
		this.partner.direction = ownDir;
		this.moveTo(partnerX, partnerY);
		this.direction = partnerDir;
		// Build region of changed tiles.
		final Bounds box = new Bounds(this.tiles[0].column, this.tiles[0].row, this.xDim, this.yDim);
		box.union(this.partner.tiles[0].column, this.partner.tiles[0].row, this.partner.xDim, this.partner.yDim);
		return box;
	}

	/**
		Move and let the buddy follow our previous position.
	 */
	public final Bounds moveBy(int dx, int dy) throws Exception {
		Bounds box = null;
		if (null != this.tiles[0]) {
			// The tile is recorded before the move. It becomes a waypoint only if the move was not
			// bumped, so the partner walks over exactly the tiles the player left.
			Snapshot stamp = new Snapshot(this.tiles[0].column, this.tiles[0].row, this.direction, this.state);
			box = super.moveBy(dx, dy);
			if (!this.bumped) {
				if (null != this.partner) {
					this.partner.addWaypoint(stamp);
				}
			}
		}
		return box;
	}

	/**
		Step the selection of the current side; only the sign of step matters.
	 */
	private Bounds cycleSelection(int step) {
		Bounds box = null;
		// The selection wraps at both ends. A step of 0 only shows the current item again.
		if (0 < this.lists[this.side].size()) {
			if (0 < step) {
				this.selected[this.side] ++;
				if (this.selected[this.side] >= this.lists[this.side].size()) {
					this.selected[this.side] = 0;
				}
			}
			else if (0 > step) {
				this.selected[this.side] --;
				if (0 > this.selected[this.side]) {
					this.selected[this.side] = this.lists[this.side].size() - 1;
				}
			}
			if (this.selected[this.side] < this.lists[this.side].size()) {
				this.map.showSelection((Actor)this.lists[this.side].elementAt(this.selected[this.side]));
				// Moving onto its own tile yields the area to redraw around the player.
				if (this.moveTo(this.tiles[0].column, this.tiles[0].row)) {
					box = new Bounds(this.tiles[0].column, this.tiles[0].row, this.xDim, this.yDim);
				}
			}
		}
		else {
			this.map.showSelection(null);
		}
		return box;
	}

	/**
		Handle collision with another object.
	 */
	public final Bounds onCollide(ActiveObject that) throws Exception {
		Bounds box = null;
		if (null != that) {
			if (1 == that.type) {
				// Swap.
				box = this.swapWithPartner();
			}
			else if (30 == that.type) {
				// Repeat the current direction as a command.
				this.queuedMove = this.direction;
			}
		}
		return box;
	}

	public final void think() throws Exception {
	}

	/**
		@param item The actor to add to our list.
	 */
	public final void addItem(Actor item) {
		// Kinds 20 and 22 go to the sorted queue. Code 8 adds a life instead of an item. An item
		// of the other side goes to the partner's list. Every item's message is sent.
		if (20 == item.kind || 22 == item.kind) {
			// Manage as queue.
			this.insertSorted(item);
		}
		else if (8 == item.getCode()) {
			this.map.addBonusLife();
		}
		else if (-1 != item.side && item.side != this.side) {
			// Send to other side.
			this.lists[this.partner.side].addElement(item);
			// The partner side's selection is set directly, because cycling would show it on the
			// current side.
			if (-1 == this.selected[this.partner.side]) {
				this.selected[this.partner.side] = 0;
			}
		}
		else {
			this.lists[this.side].addElement(item);
			if (-1 == this.selected[this.side]) {
				this.cycleSelection(1);
			}
		}
		this.map.sendMessage(item.message);
	}

	/**
		@param item The actor to remove from our list.
	 */
	public final void removeItem(Actor item) {
		int pick = this.lists[this.side].indexOf(item);
		if (-1 != pick) {
			this.lists[this.side].removeElementAt(pick);
			// After a removal, the selection returns to the first item, or to -1 when the list is
			// empty. A step of 0 then shows it again.
			this.selected[this.side] = (0 < this.lists[this.side].size()) ? 0 : -1;
			this.cycleSelection(0);
		}
	}

	/**
		@return Whether we have the given queued actor.
	 */
	public final boolean hasReady(int code) {
		Actor item = null;
		// The search runs from the newest entry and stops at the first ready item with the code.
		for (int i = this.queue.size() - 1; 0 <= i && null == item; -- i) {
			item = (Actor)this.queue.elementAt(i);
			if (item.getCode() != code || ! item.isReady()) {
				item = null;
			}
		}
		return (null != item) ? true : false;
	}

	/**
		Insert after all queued items with a code not greater than the item's.
	 */
	private void insertSorted(Actor item) {
		// The new item goes after every item whose code is equal or lower, so equal codes keep
		// their arrival order. Example: inserting code 3 into 1, 3, 3, 5 gives index 3.
		int pick = 0;
		boolean done = false;
		int size = this.queue.size();
		while (pick < size && ! done) {
			Actor element = (Actor)this.queue.elementAt(pick);
			if (element.getCode() <= item.getCode()) {
				pick ++;
			}
			else {
				done = true;
			}
		} // end while
		this.queue.insertElementAt(item, pick);
	}
}
