/*
 * Declares byte constants for implementing classes to inherit as fixed codes; it has no methods,
 * and each of the thirteen values is distinct.
 */
package prg.content.dragonbot.teleopstandalone;

public interface RemoteBehaviorSender {
	/**
	 * Every value here is below 128, so each stays positive when widened to int.
	 */
	public static final byte MAJOR_TYPE = 49;
	public static final byte DRAGONBOT_TELEOP_ID = 123;

	public static final byte AUDIO_DATA = 4;

	public static final byte ONOFF_CTRL = 52;
	public static final byte DEBUG = 51;

	public static final byte EXPRESSION_TRIGGER = 12;
	public static final byte FOCUS_DATA_3D = 48;
	public static final byte LOGICALDOF_CMD = 53;
	public static final byte MOTION_TRIGGER = 13;
	public static final byte MOTOR_CMD = 10;
	public static final byte DRAGONBOT_STATUS = 50;
	public static final byte VISEME_DATA = 33;
	public static final byte BLINK_DATA = 54;

}
