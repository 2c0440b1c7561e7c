package prg.innards.input;

import prg.innards.Key;
import prg.innards.input.datarecord.WritableDataRecord;

/**
 * a source of data records, polled by the InputDispatcher
 */
public abstract class InputDevice {
	protected String name;
	protected Key key;

	public InputDevice(String name, Key key) {
		this.name = name;
		this.key = key;
	}

	public String getName() {return name;}

	/** fills in the record and returns it, or returns null when there is nothing new */
	protected abstract WritableDataRecord internalGetInput(WritableDataRecord dr);

	WritableDataRecord getInput() {
		return internalGetInput(new WritableDataRecord());
	}
}
