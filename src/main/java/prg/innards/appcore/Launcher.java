package prg.innards.appcore;

import java.util.Vector;

/**
 * keeps the updateables a program registered and updates each in turn
 */
public class Launcher {
	protected static Launcher theLauncher = new Launcher();
	protected Vector<iUpdateable> updateables = new Vector<iUpdateable>();
	protected iUpdateable current;

	public static Launcher getLauncher() {
		return theLauncher;
	}

	public void registerUpdateable(iUpdateable u) {
		updateables.add(u);
	}

	public boolean isRegisteredUpdateable(iUpdateable u) {
		return updateables.contains(u);
	}

	/** removes the updateable that is being updated now */
	public void deregisterCurrentUpdateable() {
		updateables.remove(current);
	}

	public void update() {
		for (iUpdateable u : new Vector<iUpdateable>(updateables)) {
			current = u;
			u.update();
		}
		current = null;
	}
}
