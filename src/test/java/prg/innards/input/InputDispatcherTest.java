/*
 * Checks that InputDispatcher.update() passes a device's record only to handlers added under that
 * device's name. Both handlers run, in the order they were added, a device that returns null
 * triggers nothing, and a handler for a name with no device is never called.
 */
package prg.innards.input;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import prg.innards.Key;
import prg.innards.input.datarecord.WritableDataRecord;

public class InputDispatcherTest {
	/**
	 * Builds a device that stores value under k, or returns null when value is null, meaning
	 * nothing is new.
	 */
	static InputDevice device(String name, Key k, Object value) {
		return new InputDevice(name, k) {
			protected WritableDataRecord internalGetInput(WritableDataRecord dr) {
				if (value == null)
					return null;
				dr.putData(key, value);
				return dr;
			}
		};
	}

	@Test public void updateHandsEachRecordToTheHandlersUnderItsDeviceName() {
		Key k = new Key("frame");
		List<String> got = new ArrayList<String>();
		InputDispatcher d = InputDispatcher.getInputDispatcher();
		d.addInputDevice(device("camera", k, "f1"));
		d.addInputDevice(device("idle camera", k, null));
		d.addDataRecordHandler(dr -> got.add("a " + dr.getData(k)), "camera");
		d.addDataRecordHandler(dr -> got.add("b " + dr.getData(k)), "camera");
		d.addDataRecordHandler(dr -> got.add("idle"), "idle camera");
		d.addDataRecordHandler(dr -> got.add("other"), "microphone");
		d.update();
		// Only the "camera" handlers ran; "idle" and "other" are absent.
		assertEquals(Arrays.asList("a f1", "b f1"), got);
	}
}
