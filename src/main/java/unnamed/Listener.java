package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
	Prompt then dispatch events.
 */
public class Listener extends KeyWidget {
	//===========================================================
	// variables
	//-----------------------------------------------------------
	/** Event code posted after a key release. */
	public int pendingId = Integer.MIN_VALUE;
	public boolean pending = false;
	public Vector registrations = new Vector(2);

	//===========================================================
	// methods
	//-----------------------------------------------------------
	public Listener(Container container, int lx, int ly, int width, int height, int ax, int ay) {
		super(container, lx, ly, width, height, ax, ay);
	}

	/**
		Deactivate.
	 */
	public final void update() {
		// Hiding also removes every registered handler.
		this.setVisible(false);
	}

	public void paint(Graphics g) {
	}

	/**
		Handle button presses via keys.
	 */
	public final void handleKey(int key, int state) {
		if (this.visible) {
			if (2 == state) {
				// This only flags the release, and step posts later, so several releases before
				// one step post a single event.
				this.pending = true;
			}
		}
	}

	/**
		Dispatch message if one has been set.
	 */
	public void step() {
		if (this.pending) {
			this.pending = false;
			this.container.postEvent(this.pendingId, null);
		}
	}

	/**
		Turn on or off.
	 */
	public void setVisible(boolean visible) {
		// The guard stops handlers being added twice when shown while already visible.
		if (this.visible != visible) {
			super.setVisible(visible);
			if (this.visible) {
				this.registerAll();
			}
			else {
				this.unregisterAll();
			}
		}
	}

	/**
		Register ourselves with the given event code.
	 */
	public final void register(int code) {
		Integer id = new Integer(code);
		this.registrations.addElement(id);
		if (this.visible) {
			// While hidden the code is only recorded, and registerAll adds it when shown.
			// Duplicate codes are kept and registered twice.
			this.container.addHandler(code, this);
		}
	}

	public final void unregisterAll() {
		int i = 0;
		// The list is kept, so showing again restores every handler.
		int imax = this.registrations.size();
		while (i < imax) {
			this.container.removeHandler(((Integer)this.registrations.elementAt(i)).intValue(), this);
			i ++;
		} // end while
	}

	public final void registerAll() {
		int i = 0;
		int imax = this.registrations.size();
		while (i < imax) {
			this.container.addHandler(((Integer)this.registrations.elementAt(i)).intValue(), this);
			i ++;
		} // end while
	}
}
