package prg.content.dragonbot.core;

import java.util.HashMap;

public class DragonBotCommon {
	public static final String baseContentPrefix = "robots/dragonBot/";
	/**
	 * Every animation prefix and character path embeds this value, so changing it relocates all
	 * rig content at once.
	 */
	public static final String rigVersion = "13";
	public static final String soundDatabaseName = "sounds.xml";
	/**
	 * The leading dot makes the backup a hidden file on Unix-like file systems.
	 */
	public static final String soundDatabaseBKPName = ".sounds_bkp.xml";
	public static final String imageDir = baseContentPrefix + "images/";
	public static final String iconDir = imageDir + "icons/";
	public static final String actionButtonDir = imageDir + "actionButtons/";
	public static final String emoticonDir = imageDir + "emoticons/";
	public static final String kinectableWidgetDir = imageDir + "kinectableWidget/";
	public static final String animalButtonDir = imageDir + "animalButtons/";
	/**
	 * Unlike the animation paths, this does not include rigVersion.
	 */
	public static final String motorConfigPath = baseContentPrefix + "dragonbot_motor_config_v6.xml";
	public static final String dataPrefix = baseContentPrefix + "data/";
	public static final String visionDataDir = dataPrefix + "vision/";
	/**
	 * Absolute path on the device, giving "/mnt/sdcard/contentroot/robots/dragonBot/data/".
	 * dataPrefix stays relative to the content root.
	 */
	public static final String dataDirAndroid = "/mnt/sdcard/contentroot/" + dataPrefix;
	/**
	 * Shared by all characters; getAnimPath instead gives a per-character folder, e.g.
	 * "robots/dragonBot/13/nimbus/animations/".
	 */
	public static final String animPrefix = baseContentPrefix + rigVersion + "/animations/";
	public static final String audioAnimPrefix = animPrefix + "withAudio/";
	public static final String danceAnimPrefix = animPrefix + "dances/";
	public static final String expressionAnimPrefix = animPrefix + "expressions/";
	public static final String lookAnimPrefix = animPrefix + "looks/";
	public static final String ikAnimPrefix = animPrefix + "ik/";
	public static final String motionAnimPrefix = animPrefix + "motions/";
	public static final String testAnimPrefix = animPrefix + "tests/";
	public static final String transformObjectAnimPrefix = animPrefix + "transformToObject/";
	public static final String visemeAnimPrefix = animPrefix + "visemes/";
	
	public static String getRigPath(DragonBotCommon.DragonBotCharacter ch) {
		// Builds the rig file path from the lowercased enum name, so renaming a DragonBotCharacter
		// constant moves its files. NIMBUS gives "robots/dragonBot/13/nimbus/nimbus_13.x", which
		// sits inside the folder from getCharacterPath.
		return baseContentPrefix + DragonBotCommon.rigVersion + "/" + ch.toString().toLowerCase() + "/" + ch.toString().toLowerCase() + "_" + DragonBotCommon.rigVersion + ".x";
	}
	
	public static String getCharacterPath(DragonBotCommon.DragonBotCharacter ch) {
		return baseContentPrefix + DragonBotCommon.rigVersion + "/" + ch.toString().toLowerCase() + "/";
	}

	public static String getSoundPath(DragonBotCommon.DragonBotCharacter ch) {
		return getCharacterPath(ch) + "sounds/";
	}
	
	/**
	 * For NIMBUS this yields "robots/dragonBot/13/nimbus/sounds/phonemes/".
	 */
	public static String getPhonemeFilePath(DragonBotCommon.DragonBotCharacter ch) {
		return getSoundPath(ch) + "phonemes/";
	}
	
	public static String getAnimPath(DragonBotCommon.DragonBotCharacter ch) {
		return baseContentPrefix + DragonBotCommon.rigVersion + "/" + ch.toString().toLowerCase() + "/" + "animations/";
	}


	public enum DragonBotCharacter {
		NIMBUS, KOMBUSTO, NEON, PEPPER, TWINBLUE, TWINGREEN
	}

	public enum MotorSystemType {
		EXPRESSION, BLINK, IDLE, IK, LOOKAT, MOTION, VISEME, LOGICALDOF
	}
	
	/**
	 * Holds six of the fourteen expressions listed in expressionAnimStrings.
	 */
	public enum EmotionV5 {
		EXPRESSION_ANGRY, EXPRESSION_FRIGHTENED, EXPRESSION_SAD, EXPRESSION_CONFUSED, EXPRESSION_HAPPY, EXPRESSION_ECSTATIC
	}

	public enum IKMotion {
		MOTION_BODY_DOWN, MOTION_BODY_UP, MOTION_BODY_FWD, MOTION_BODY_BACK, MOTION_BODY_RIGHT, MOTION_BODY_LEFT, MOTION_BODY_TURN_RIGHT, MOTION_BODY_TURN_LEFT
	}

	public enum Motion {
		// IK High Level 
		MOTION_JUMP_FORWARD, MOTION_JUMP_BACK, MOTION_BOUNCE,
		
		MOTION_LOOK_AROUND, MOTION_DANCE_CLASSICAL, MOTION_LAUGH, MOTION_OH_UNDERSTOOD, MOTION_SCREAM, MOTION_HAPPY, MOTION_NO, MOTION_YES, MOTION_SAD, MOTION_THINKING, MOTION_ECSTATIC
	}

	public enum MotionV5 {
		MOTION_AFRAID, MOTION_ANTICIPATION, MOTION_BITE, MOTION_BLECH, MOTION_CHEER, MOTION_CRAZY_LAUGH, MOTION_HEH, MOTION_I_LIKE_IT, MOTION_IDUNNO, MOTION_INTEREST, MOTION_LAUGH1, MOTION_MMHMMM, MOTION_MPH, MOTION_NAH_NAH, MOTION_NO, MOTION_QUESTION, MOTION_SAD, MOTION_SHY, MOTION_SURPRISE, MOTION_THINK, MOTION_WAKEUP, MOTION_WEEE, MOTION_WOAH, MOTION_YAWN, MOTION_YAY, MOTION_YES
	}
		
	public enum Focus {
		ELEPHANT, GIRAFFE, MONKEY, ZEBRA, TIGER, HUMAN, EXPLORE
	}
	
	/**
	 * Not static, so a pose can only be created through an instance of DragonBotCommon.
	 */
	public class DragonMotorPose {
		public double DOF1_motorJoint;
		public double DOF2_motorJoint;
		public double DOF3_motorJoint;
		public double DOF4_motorJoint;
		public double neckJoint;
	}

	//
	// Candidate network interface names for ROS to use
	public static final String[] interface_candidates = { "en0", "en1", "en2", "wlan0" };

	//
	// Content file names for DragonBot, grouped by kind
	//

	public static final String[] generalAnimStrings = {
			"idle_still.iy",
			"blink.iy",				// Set of blinks
			"blink_anim.iy"			// Procedural blinker
	};

	//
	// Audio/anim assets; each .iy file should share its base name with the main audio file.
	//
	public static final String[] audioAnimStrings = {
			"laugh1.iy",
			"oh-understood.iy",
			"scream1.iy"
	};
	
	public static final String[] danceAnimStrings = {
			"classical.iy",
			"rap.iy",
			"rock.iy",
			"techno.iy"
	};

	/**
	 * Same order as expressionTargets, where entry i is "EXPRESSION_" plus this base name in upper
	 * case, e.g. "bored_unimpressed.iy" and "EXPRESSION_BORED_UNIMPRESSED". Edit both lists
	 * together.
	 */
	public static final String[] expressionAnimStrings = {
			"angry.iy",
			"bored_unimpressed.iy",
			"confused.iy",
			"disgusted.iy",
			"ecstatic.iy",
			"frightened.iy",
			"frustrated.iy",
			"happy.iy",
			"lovestruck.iy",
			"mischievous.iy",
			"puppy.iy",
			"sad.iy",
			"shy.iy",
			"surprised.iy"
	};
	
	/**
	 * Only one expression has a straight-ahead variant.
	 */
	public static final String[] expressionStraightAheadStrings = {
		"happy_anim.iy"
	};

	//
	// Look directions, including the straight ahead position ("direct").
	//
	public static final String[] lookAnimStrings = {
			"direct.iy",
			"down.iy",
			"left.iy",
			"lowerLeft.iy",
			"lowerRight.iy",
			"right.iy",
			"up.iy",
			"upperLeft.iy",
			"upperRight.iy"
	};

	//
	// Motion primitives: the general set of full-body poses that DragonBot supports.
	//
	public static final String[] motionPoseStrings = {
			"body_back.iy",
			"body_down.iy",
			"body_fwd.iy",
			"body_left.iy",
			"body_right.iy",
			"body_turn_left.iy",
			"body_turn_right.iy",
			"body_up.iy",
	};

	// Hand-produced custom routines.
	public static final String[] motionAnimStrings = {
			"afraid.iy",
			"anticipation.iy",
			"bite.iy",
			"blech.iy",
			"cheer.iy",
			"crazy_laugh.iy",
			"heh.iy",
			"i_like_it.iy",
			"i_want_it.iy",
			"idle.iy",
			"idunno.iy",
			"interest.iy",
			"laugh1.iy",
			"meh.iy",
			"mmHmmm.iy",
			"mph.iy",
			"nah_nah.iy",
			"no.iy",
			"question.iy",
			"sad.iy",
			"scream1.iy",
			"shy.iy",
			"surprise.iy",
			"think.iy",
			"wakeup.iy",
			"weee.iy",
			"woah.iy",
			"yawn.iy",
			"yay.iy",
			"yes.iy",
			"yummm.iy",
			"lookat_rising.iy"		// Internal testing use, NOT for user!
	};

	/**
	 * Resolved under testAnimPrefix.
	 */
	public static final String[] testAnimStrings = {
			"testBounce.iy",		// Internal testing use, NOT for user!
			"testWiggle.iy"			// Internal testing use, NOT for user!
	};

	/**
	 * Resolved under transformObjectAnimPrefix.
	 */
	public static final String[] transformObjectAnimStrings = {
			"apple.iy",
			"cupcake.iy",
	};

	//
	// Viseme animations; phonemes without their own rig asset are mapped onto one of these below.
	//
	public static final String[] visemeAnimStrings = {
			"AA_AH.iy",
			"AO_AW.iy",
			"CH_SH_ZH.iy",
			"EH_AE_AY.iy",
			"EY.iy",
			"L.iy",
			"M_B_P.iy",
			"N_NG_D_Z.iy",
			"R_ER.iy"
	};

	/**
	 * Values are visemeAnimStrings base names without ".iy", except "IDLE", which has no entry in
	 * that list. The 40 keys are contiguous, so an id outside 0..39 gets null from get().
	 */
	public static final HashMap<Integer, String> visemeMapping = new HashMap<Integer, String>() {{
		// Keyed by viseme id code (0..39)
		put(0, "AA_AH");			// aa As in odd
		put(1, "EH_AE_AY");			// ae As in at
		put(2, "AA_AH");			// ah As in hut
		put(3, "AO_AW");			// ao As in ought
		put(4, "AO_AW");			// aw As in cow
		put(5, "EH_AE_AY");			// ay As in hide
		put(6, "M_B_P");			// b  As in be
		put(7, "CH_SH_ZH");			// ch As in cheese
		put(8, "N_NG_D_Z");			// d  As in dee
		put(9, "N_NG_D_Z");			// dh As in thee
		put(10, "EH_AE_AY");		// eh As in Ed
		put(11, "R_ER");			// er As in hurt
		put(12, "EY");				// ey As in ate
		put(13, "M_B_P");			// f  As in fee
		put(14, "N_NG_D_Z");		// g  As in green
		put(15, "AA_AH");			// hh As in he
		put(16, "EH_AE_AY");		// ih As in it
		put(17, "EY");				// iy As in eat
		put(18, "CH_SH_ZH");		// jh As in gee
		put(19, "N_NG_D_Z");		// k  As in key
		put(20, "L");				// l  As in lee
		put(21, "M_B_P");			// m  As in me
		put(22, "N_NG_D_Z");		// n  As in knee
		put(23, "N_NG_D_Z");		// ng As in ping
		put(24, "AO_AW");			// ow As in oat
		put(25, "AO_AW");			// oy As in toy
		put(26, "M_B_P");			// p  As in pee
		put(27, "R_ER");			// r  As in read
		put(28, "N_NG_D_Z");		// s  As in sea
		put(29, "CH_SH_ZH");		// sh As in she
		put(30, "N_NG_D_Z");		// t  As in tea
		put(31, "N_NG_D_Z");		// th As in theta
		put(32, "AO_AW");			// uh As in hood
		put(33, "AO_AW");			// uw As in two
		put(34, "M_B_P");			// v  As in vee
		put(35, "CH_SH_ZH");		// w  As in we
		// Extra IDLE state so that no viseme is left dangling.
		put(36, "IDLE");			// x
		put(37, "EY");				// y  As in yield
		put(38, "N_NG_D_Z");		// z  As in zeal
		put(39, "CH_SH_ZH");		// zx As in seizure
	}};


	//
	// Demo sounds for touch reactivity
	//
	public static final String[] demoSoundStrings = {
		"attention.wav",
		"squeak.wav",
		"uh_oh.wav",
		"whimper.wav"
	};
	
	// The DragonBot expression animation channel morph targets.
	public static final String[] expressionTargets = {
		"EXPRESSION_ANGRY",
		"EXPRESSION_BORED_UNIMPRESSED",
		"EXPRESSION_CONFUSED",
		"EXPRESSION_DISGUSTED",
		"EXPRESSION_ECSTATIC",
		"EXPRESSION_FRIGHTENED",
		"EXPRESSION_FRUSTRATED",
		"EXPRESSION_HAPPY",
		"EXPRESSION_LOVESTRUCK",
		"EXPRESSION_MISCHIEVOUS",
		"EXPRESSION_PUPPY",
		"EXPRESSION_SAD",
		"EXPRESSION_SHY",
		"EXPRESSION_SURPRISED"
	};
}
