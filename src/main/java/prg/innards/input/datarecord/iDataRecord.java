/*
 * read-only view of a record: the value stored under a key.
 */
package prg.innards.input.datarecord;

import prg.innards.Key;

public interface iDataRecord {
	public Object getData(Key k);
}
