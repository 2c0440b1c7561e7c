/*
 * receives each record InputDispatcher gets from its registered device name.
 */
package prg.innards.input;

import prg.innards.input.datarecord.iDataRecord;

public interface iDataRecordHandler {
	public boolean handleDataRecord(iDataRecord dr);
}
