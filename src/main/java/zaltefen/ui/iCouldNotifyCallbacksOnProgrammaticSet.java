/*
 * Declares a getter and setter for whether programmatic sets notify callbacks.
 */
package zaltefen.ui;

public interface iCouldNotifyCallbacksOnProgrammaticSet {
	public boolean willNotifyCallbacksOnProgrammaticSet();
	public void setNotifyCallbacksOnProgrammaticSet(boolean notifyOnProgrammaticSet);
}
