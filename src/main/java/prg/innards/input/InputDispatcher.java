/*
 * a single shared dispatcher that, on each update, polls every device in the order added and
 * passes its new record to each handler registered under that device's name. Handlers match by
 * name string, so devices sharing a name share handlers; all methods lock the dispatcher, so
 * registration waits for a running update.
 */
package prg.innards.input;

import java.util.HashMap;
import java.util.Vector;

import prg.innards.input.datarecord.WritableDataRecord;

/**
 * polls its input devices and hands each record to the handlers registered under that device's name
 */
public class InputDispatcher {
	protected static InputDispatcher theDispatcher = new InputDispatcher();
	protected Vector<InputDevice> devices = new Vector<InputDevice>();
	protected HashMap<String, Vector<iDataRecordHandler>> handlers = new HashMap<String, Vector<iDataRecordHandler>>();

	public static InputDispatcher getInputDispatcher() {
		return theDispatcher;
	}

	public synchronized void addInputDevice(InputDevice device) {
		devices.add(device);
	}

	public synchronized void addDataRecordHandler(iDataRecordHandler handler, String deviceName) {
		Vector<iDataRecordHandler> forDevice = handlers.get(deviceName);
		if (forDevice == null) {
			forDevice = new Vector<iDataRecordHandler>();
			handlers.put(deviceName, forDevice);
		}
		forDevice.add(handler);
	}

	public synchronized void update() {
		for (InputDevice device : devices) {
			WritableDataRecord dr = device.getInput();
			Vector<iDataRecordHandler> forDevice = handlers.get(device.getName());
			// the device is polled even with no handlers, so its record is then discarded.
			if (dr == null || forDevice == null)
				continue;
			for (iDataRecordHandler handler : forDevice)
				handler.handleDataRecord(dr);
		}
	}
}
