package prg.innards.math;

public class BaseMath {
	/** the unsigned value of a byte, 0..255 */
	public static int intify(byte b) {
		return b & 0xFF;
	}

	/** the unsigned value of a short, 0..65535 */
	public static int intify(short s) {
		return s & 0xFFFF;
	}
}
