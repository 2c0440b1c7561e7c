/*
 * Defines the shared constants of the standalone teleop code. Eight on/off control enums implement
 * ONOFF_CTRL. Each reports a fixed type label, a state taken from its constant's ordinal, and a
 * distinct index from 0 to 7. Nested interfaces hold float and int bounds for ik, pose and lookat
 * values, and plain enums list the visemes, motions, eye actions and expressions.
 */
package prg.content.dragonbot.teleopstandalone;

public class Constants {

	/**
	 * Implementers give type() as a label, state() as a numeric command, and index() as a slot
	 * that no other implementer here shares.
	 */
	public interface ONOFF_CTRL {
		String type();
		int state();
		int index();
	}

	public enum CAMERA_CTRL implements ONOFF_CTRL {
		/**
		 * state() returns ordinal(), so this order fixes the codes TURN_OFF=0, TURN_ON=1 and
		 * QUERY=2, and reordering the constants changes them. Example: CAMERA_CTRL.QUERY yields
		 * type "camera", state 2 and index 0.
		 */
		TURN_OFF, TURN_ON, QUERY;
		/**
		 * The initializer runs for each constant, so all three constants of an enum carry the same
		 * label.
		 */
		private String type = "camera";
		@Override public String type() { return type; }
		@Override public int state() { return ordinal(); }
		@Override public int index() { return 0; }
	}

	public enum FACEDETECT_CTRL implements ONOFF_CTRL {
		TURN_OFF, TURN_ON, QUERY;
		private String type = "face detect";
		@Override public String type() { return type; }
		@Override public int state() { return ordinal(); }
		@Override public int index() { return 1; }
	}

	public enum IK_CTRL implements ONOFF_CTRL {
		TURN_OFF, TURN_ON, QUERY;
		private String type = "ik";
		@Override public String type() { return type; }
		@Override public int state() { return ordinal(); }
		@Override public int index() { return 2; }
	}

	public enum RAND_LOOKAT_CTRL implements ONOFF_CTRL {
		TURN_OFF, TURN_ON, QUERY;
		private String type = "random lookat";
		@Override public String type() { return type; }
		@Override public int state() { return ordinal(); }
		@Override public int index() { return 3; }
	}

	public enum LOOKAT_CTRL implements ONOFF_CTRL {
		TURN_OFF, TURN_ON, QUERY;
		private String type = "lookat";
		@Override public String type() { return type; }
		@Override public int state() { return ordinal(); }
		@Override public int index() { return 4; }
	}

	public enum VISEME_CTRL implements ONOFF_CTRL {
		TURN_OFF, TURN_ON, QUERY;
		private String type = "viseme";
		@Override public String type() { return type; }
		@Override public int state() { return ordinal(); }
		@Override public int index() { return 5; }
	}

	public enum POSE_CTRL implements ONOFF_CTRL {
		TURN_OFF, TURN_ON, QUERY;
		private String type = "pose";
		@Override public String type() { return type; }
		@Override public int state() { return ordinal(); }
		@Override public int index() { return 6; }
	}

	public enum AUDIO_CTRL implements ONOFF_CTRL {
		TURN_OFF, TURN_ON, QUERY;
		private String type = "audio";
		@Override public String type() { return type; }
		@Override public int state() { return ordinal(); }
		@Override public int index() { return 7; }
	}

	/**
	 * Interface fields are implicitly public static final. These bounds are not symmetric about
	 * zero; for example, X spans -7.61996 to 7.39422.
	 */
	public interface IK_RANGE {
		float MIN_X = -7.61996f, MAX_X = 7.39422f;
		float MIN_Y = -2.49999f, MAX_Y = 4.84888f;
		float MIN_Z = -7.62f, MAX_Z = 7.62f;
		float MIN_THETA = -0.78539f, MAX_THETA = 0.76212f;
		float MIN_NECK = -0.17452f, MAX_NECK = 0.76212f;
	}

	/**
	 * X, Y, Z and theta span -1 to 1, while the neck bounds repeat those of IK_RANGE.
	 */
	public interface POSE_RANGE {
		float MIN_X = -1.0f, MAX_X = 1.0f;
		float MIN_Y = -1.0f, MAX_Y = 1.0f;
		float MIN_Z = -1.0f, MAX_Z = 1.0f;
		float MIN_THETA = -1.0f, MAX_THETA = 1.0f;
		float MIN_NECK = -0.17452f, MAX_NECK = 0.76212f;
	}

	public interface LOOKAT_RANGE {
		int MIN_X = -300, MAX_X = 300;
		int MIN_Y = -300, MAX_Y = 300;
		/**
		 * Unlike X and Y, Z has a positive minimum, so zero lies outside its range.
		 */
		int MIN_Z = 20, MAX_Z = 400;
	}

	public enum VISEME {
		VISEME_AA_AH,
		VISEME_AO_AW,
		VISEME_CH_SH_ZH,
		VISEME_EH_AE_AY,
		VISEME_EY,
		VISEME_L,
		VISEME_M_B_P,
		VISEME_N_NG_D_Z,
		VISEME_R_ER,
		/**
		 * IDLE follows the nine visemes, so its ordinal is 9.
		 */
		IDLE
	}

	public enum MOTION {
		MOTION_AFRAID,
		MOTION_ANTICIPATION,
		MOTION_BITE,
		MOTION_BLECH,
		MOTION_CHEER,
		MOTION_CRAZY_LAUGH,
		MOTION_FARTED,
		MOTION_HEH,
		MOTION_HUNGRY,
		MOTION_IDUNNO,
		MOTION_I_LIKE_IT,
		MOTION_I_WANT_IT,
		MOTION_INTEREST,
		MOTION_LAUGH1,
		MOTION_MEH,
		MOTION_MMHMMM,
		MOTION_MPH,
		MOTION_NAH_NAH,
		MOTION_NO,
		MOTION_QUESTION,
		MOTION_SAD,
		MOTION_SHY,
		MOTION_SNEEZE,
		MOTION_SURPRISE,
		MOTION_THINK,
		MOTION_WAKEUP,
		MOTION_WEEE,
		MOTION_WOAH,
		MOTION_YAY,
		MOTION_YAWN,
		MOTION_YES,
		MOTION_YUMMM
	}

	public enum EYES {
		BLINK, BLINK_HOLD_START, BLINK_HOLD_STOP
	}

	public enum EXPRESSION {
		EXPRESSION_ANGRY,
		EXPRESSION_BORED_UNIMPRESSED,
		EXPRESSION_CONFUSED,
		EXPRESSION_DISGUSTED,
		EXPRESSION_ECSTATIC,
		EXPRESSION_FRIGHTENED,
		EXPRESSION_FRUSTRATED,
		EXPRESSION_HAPPY,
		EXPRESSION_LOVESTRUCK,
		EXPRESSION_MISCHIEVOUS,
		EXPRESSION_PUPPY,
		EXPRESSION_SAD,
		EXPRESSION_SHY,
		EXPRESSION_SURPRISED
	}
}
