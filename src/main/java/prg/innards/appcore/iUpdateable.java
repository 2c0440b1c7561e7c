/*
 * one step of work that Launcher.update runs on each registered instance.
 */
package prg.innards.appcore;

public interface iUpdateable {
	public void update();
}
