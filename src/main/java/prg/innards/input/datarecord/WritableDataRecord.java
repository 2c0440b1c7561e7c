package prg.innards.input.datarecord;

import java.util.HashMap;

import prg.innards.Key;

/**
 * a data record that an input device fills in
 */
public class WritableDataRecord implements iDataRecord {
	protected HashMap<Key, Object> data = new HashMap<Key, Object>();

	public Object getData(Key k) {
		return data.get(k);
	}

	public void putData(Key k, Object value) {
		data.put(k, value);
	}
}
