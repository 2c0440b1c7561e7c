/*
 * Sends teleoperation commands to the robot's behavior module over IRCP UDP and collects what the
 * robot reports back. The constructor registers a single static instance, opens the UDP manager,
 * hooks up camera, status, audio and debug packet handlers, and builds a viseme lookup table.
 * After that, update() has to be called repeatedly: it pumps the network and input processing that
 * lets those handlers fill the status fields. Each send method fetches the sender lazily,
 * range-checks numeric input where it applies, and sends one subpacket per packet; the on/off
 * control array is written both by outgoing control commands and by incoming status.
 */
package prg.content.dragonbot.teleopstandalone;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;

import prg.content.dragonbot.core.DragonBotCommon;
import prg.content.dragonbot.core.DragonLogicalPose;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.input.InputDispatcher;
import prg.innards.math.linalg.Vec3;
import prg.innards.network.ircp.IRCPConstants;
import prg.innards.network.ircp.IRCPSender;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPUtils;
import prg.innards.network.ircp.SafePacketHandler;
import prg.innards.signal.filter.DampedChangeLimiter;
import prg.innards.util.FrameBuffer;
import prg.interfaces.software.android.network.AndroidCameraPacketHandler;
import prg.research.packethandlers.CameraPacketHandler;
import prg.research.providers.CameraImageProvider;

public class DragonBotComm implements RemoteBehaviorSender {

	/**
	 * Static record of the sole instance; the constructor refuses to run while this is non-null,
	 * and nothing in this class clears it.
	 */
	private static DragonBotComm thecomm;
	private IRCPUDPManager manager;
	/**
	 * Obtained lazily by checkForComm and null until the behavior module's sender is found; while
	 * it is null, every send prints "DragonBot not found" instead of sending.
	 */
	private IRCPSender mySender;
	/**
	 * Indexed by viseme ID, so visemesList[id] is that viseme's name; filled in the constructor
	 * from DragonBotCommon.visemeMapping.
	 */
	private String[] visemesList;
	private Integer[] visemesKeyList;

	/**
	 * The status fields below are overwritten on each robot status packet; until the first one
	 * arrives, the strings and arrays stay null and the FPS fields stay NaN.
	 */
	private String motionCurrent;
	private String expressionCurrent;
	private String blinkCurrent;

	private float[] lookatTargetCurrent;
	private float[] IKCurrent;

	// last feedback received from the robot
	private float[] poseLastRecieved;
	private String visemeTargetCurrent;

	private float BehaviorFPS = Float.NaN;
	private float FaceDisplayFPS = Float.NaN;

	/**
	 * Reused buffer for incoming audio: each audio packet overwrites its data from offset 0 rather
	 * than appending, and bumps a packet count.
	 */
	private AudioData audioDataRecieved;
	private int bufferSize = 20000;
	private int sampleRate = 8000;

	/**
	 * Maps a debug packet ID to its send time in milliseconds, so the reply handler can compute
	 * the round-trip delay; entries are removed once answered.
	 */
	private HashMap<Integer, Long> runningHistoryPackets;
	private ArrayList<String> networkDebugMsgs;

	private CameraImageProvider cameraDataReceived;

	/**
	 * One limiter per logical degree of freedom, each carrying state from one sendIK call to the
	 * next; all five start with the same pair of limits, and setIKfilters changes them together.
	 */
	private DampedChangeLimiter ik_X_filter = new DampedChangeLimiter(0.03f,
			0.0004f);
	private DampedChangeLimiter ik_Y_filter = new DampedChangeLimiter(0.03f,
			0.0004f);
	private DampedChangeLimiter ik_Z_filter = new DampedChangeLimiter(0.03f,
			0.0004f);
	private DampedChangeLimiter ik_Theta_filter = new DampedChangeLimiter(
			0.03f, 0.0004f);
	private DampedChangeLimiter ik_Neck_filter = new DampedChangeLimiter(0.03f,
			0.0004f);

	private boolean verbose = true; // setting it to false inhibits the println

	// all controllers are initialized to off
	private int[] onoffcontrols = new int[8];

	public DragonBotComm() {

		// A second construction throws IllegalArgumentException, since the first one leaves
		// thecomm set.
		if (thecomm != null) {
			throw new IllegalArgumentException(
					"You made two DragonBotComm!  And you can only have one running");
		}

		thecomm = this;

		manager = IRCPUDPManager.createWithSuggestedID((byte) 20, DRAGONBOT_TELEOP_ID);
		InnardsDefaults.setProperty("IRCP.useInterfaces", "en0:en1");
		InnardsDefaults.setProperty("IRCP.loopback", "0");

		// initialize camera data receiver
		CameraPacketHandler ph = new AndroidCameraPacketHandler((byte) 123,
				"android cam packet handler", 320, 240);
		// The camera handler is registered both as an input device, which update() polls through
		// InputDispatcher, and as a packet handler; the provider reads images from it.
		InputDispatcher.getInputDispatcher()
				.addInputDevice(ph);
		IRCPUDPManager.addPacketHandler(ph, true);
		cameraDataReceived = new CameraImageProvider(ph, 100);

		// Save the visemes list for later lookup
		visemesList = new String[DragonBotCommon.visemeMapping.size()];
		visemesKeyList = new Integer[DragonBotCommon.visemeMapping.size()];
		// Each key is used directly as an array index, so the mapping's keys must run from 0 to
		// size-1 without gaps; a key at or beyond size throws ArrayIndexOutOfBoundsException.
		for (Map.Entry<Integer, String> entry : DragonBotCommon.visemeMapping
				.entrySet()) {
			visemesKeyList[entry.getKey()] = entry.getKey();
			visemesList[entry.getKey()] = entry.getValue();
		}

		initHandlers();

	}

	private void initHandlers() {

		// This is to parse all the status info that comes from the robot
		// used for display purposes
		IRCPUDPManager.addPacketHandler(new SafePacketHandler(
				"handle robot status", null, MAJOR_TYPE, DRAGONBOT_STATUS) {

			@Override
			public void safeHandle(ByteBuffer bb, int length) {

				// extract the current behavior state
				motionCurrent = IRCPUDPUtils.readString(bb);
				expressionCurrent = IRCPUDPUtils.readString(bb);
				blinkCurrent = IRCPUDPUtils.readString(bb);
				visemeTargetCurrent = IRCPUDPUtils.readString(bb);

				float x = bb.getFloat();
				float y = bb.getFloat();
				float z = bb.getFloat();
				lookatTargetCurrent = new float[] { x, y, z };

				// extract the IKcommands
				x = bb.getFloat();
				y = bb.getFloat();
				z = bb.getFloat();
				float theta = bb.getFloat();
				float neck = bb.getFloat();
				IKCurrent = new float[] { x, y, z, theta, neck };

				// Extract the last pose
				float x_pose = bb.getFloat();
				float y_pose = bb.getFloat();
				float z_pose = bb.getFloat();
				float theta_pose = bb.getFloat();
				poseLastRecieved = new float[] { x_pose, y_pose, z_pose,
						theta_pose };

				BehaviorFPS = bb.getFloat();
				FaceDisplayFPS = bb.getFloat();

				// The eight ints arrive in this wire order and are stored by each control's
				// index(), so the wire order need not match the array order.
				onoffcontrols[Constants.LOOKAT_CTRL.QUERY.index()] = bb.getInt();
				onoffcontrols[Constants.RAND_LOOKAT_CTRL.QUERY.index()] = bb
						.getInt();
				onoffcontrols[Constants.VISEME_CTRL.QUERY.index()] = bb.getInt();
				onoffcontrols[Constants.IK_CTRL.QUERY.index()] = bb.getInt();
				onoffcontrols[Constants.POSE_CTRL.QUERY.index()] = bb.getInt();
				onoffcontrols[Constants.CAMERA_CTRL.QUERY.index()] = bb
						.getInt();
				onoffcontrols[Constants.FACEDETECT_CTRL.QUERY.index()] = bb
						.getInt();
				onoffcontrols[Constants.AUDIO_CTRL.QUERY.index()] = bb.getInt();

			}
		});

		// This is to parse all the Audio information that comes from the robot
		audioDataRecieved = new AudioData(sampleRate, bufferSize);
		IRCPUDPManager.addPacketHandler(new SafePacketHandler(
				"handle audio data", null, MAJOR_TYPE, AUDIO_DATA) {

			@Override
			public void safeHandle(ByteBuffer bb, int length) {

				// Extract the audio information
				bb.get(audioDataRecieved.getData(), 0, length);
				audioDataRecieved.setLength(length);

				audioDataRecieved.incrementPacketCount();

			}
		});

		runningHistoryPackets = new HashMap<Integer, Long>();
		networkDebugMsgs = new ArrayList<String>();
		IRCPUDPManager.addPacketHandler(new SafePacketHandler(
				"handle debug network replies", null, MAJOR_TYPE, DEBUG) {

			@Override
			public void safeHandle(ByteBuffer bb, int length) {

				// extract packet ID
				int received = bb.getInt();

				// Only IDs still pending from sendNetworkDebug are reported, and remove() makes
				// any later duplicate reply get ignored. Example: a packet sent at 1000 ms whose
				// reply is handled at 1045 ms logs "delay of: 45".
				if (runningHistoryPackets.get(received) != null) {
					long delay = System.currentTimeMillis()
							- runningHistoryPackets.remove(received);
					networkDebugMsgs.add("Received: " + received
							+ " with a delay of: " + delay);
				}

			}
		});

	}

	private void checkForComm() {
		// Only overwrite if we don't have it.
		if (manager != null && mySender == null) {
			mySender = IRCPUDPManager.getSenderForID(IRCPConstants.BEHAVIOR_MODULE_ID, (byte) 20);
		}
	}

	/**
	 * Bounds are inclusive: a value outside them prints the error and returns false. NaN fails
	 * both comparisons, so it passes.
	 */
	private boolean checkRange(double value, double min, double max,
			String error) {
		if (value < min || value > max) {
			System.out.println(error);
			return false;
		} else {
			return true;
		}
	}

	private boolean checkRange(float value, float min, float max, String error) {
		if (value < min || value > max) {
			System.out.println(error);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The UDP manager update drives the registered packet handlers, and the dispatcher update
	 * polls the camera handler. If the manager is missing it is created instead, and no network
	 * update happens on that call.
	 */
	public void update() {
		if (manager != null) {
			manager.update();
		} else {
			manager = IRCPUDPManager.createWithSuggestedID((byte) 20, DRAGONBOT_TELEOP_ID);
		}
		InputDispatcher.getInputDispatcher().update();
	}

	public void sendExpression(Constants.EXPRESSION expression) {

		checkForComm();
		if (mySender != null) {
			// Each send builds one subpacket tagged MAJOR_TYPE plus a minor type and sends it as
			// its own packet; expressions, motions and blinks travel as their enum name string.
			mySender.startSubPacket(MAJOR_TYPE, EXPRESSION_TRIGGER);
			mySender.write(expression.name());
			mySender.finishSubPacket();
			mySender.finishPacketAndSend();

			if (verbose)
				System.out.println("Sent expression: " + expression.name());

		} else
			System.out.println("ERROR: DragonBot not found");

	}

	public void sendMotion(Constants.MOTION motion) {

		checkForComm();
		if (mySender != null) {
			mySender.startSubPacket(MAJOR_TYPE, MOTION_TRIGGER);
			mySender.write(motion.name());
			mySender.finishSubPacket();
			mySender.finishPacketAndSend();

			if (verbose)
				System.out.println("Sent motion: " + motion.name());

		} else
			System.out.println("ERROR: DragonBot not found");

	}

	/**
	 * A constant named VISEME_X becomes the name "X", which sendViseme(String) then matches
	 * case-insensitively against the lookup table.
	 */
	public void sendViseme(Constants.VISEME viseme) {

		// remove VISEME_ from the name
		sendViseme(viseme.name().replaceAll("VISEME_", ""));

	}

	private void sendViseme(String visemeName) {
		// Linear search by name; if no entry matches, nothing is sent and nothing is printed.
		for (int i = 0; i < visemesList.length; i++)
			if (visemesList[i].equalsIgnoreCase(visemeName)) {
				sendViseme(i);
				return;
			}
	}

	/**
	 * visemeID must be a valid index into visemesList; sendViseme(String) only passes indices
	 * found by its search. The packet carries the numeric ID, not the name.
	 */
	private void sendViseme(int visemeID) {

		String visemeName = visemesList[visemeID];
		checkForComm();
		if (mySender != null) {
			mySender.startSubPacket(MAJOR_TYPE, VISEME_DATA);
			mySender.write(1);
			mySender.write(visemeID);
			mySender.finishSubPacket();
			mySender.finishPacketAndSend();

			if (verbose)
				System.out.println("Sent viseme: " + visemeName + " with ID "
						+ visemeID);

		} else
			System.out.println("ERROR: DragonBot not found");

	}

	public void sendBlink(Constants.EYES blink) {

		checkForComm();
		if (mySender != null) {
			mySender.startSubPacket(MAJOR_TYPE, BLINK_DATA);
			mySender.write(blink.name());
			mySender.finishSubPacket();
			mySender.finishPacketAndSend();

			if (verbose)
				System.out.println("Sent blink: " + blink.name());

		} else
			System.out.println("ERROR: DragonBot not found");

	}

	public void sendLookat(float[] target) {

		// Any other length prints an error and sends nothing.
		if (target.length != 3) {
			System.out.println("ERROR: I need values X,Y,Z length of 3");
			return;
		}

		Vec3 targetV3 = new Vec3(target);
		sendLookat(targetV3);
	}

	private void sendLookat(Vec3 target) {

		boolean check = true;

		// Each checkRange call runs before being combined with check, so every axis that is out of
		// range prints its own error before the command is dropped.
		check = checkRange(target.getX(), Constants.LOOKAT_RANGE.MIN_X, Constants.LOOKAT_RANGE.MAX_X,
				"Error: Value of X of target out of range")
				&& check;
		check = checkRange(target.getY(), Constants.LOOKAT_RANGE.MIN_Y, Constants.LOOKAT_RANGE.MAX_Y,
				"Error: Value of Y of target out of range")
				&& check;
		check = checkRange(target.getZ(), Constants.LOOKAT_RANGE.MIN_Z, Constants.LOOKAT_RANGE.MAX_Z,
				"Error: Value of Z of target out of range")
				&& check;

		if (check) {

			checkForComm();

			if (mySender != null) {
				mySender.startSubPacket(MAJOR_TYPE, FOCUS_DATA_3D);
				mySender.write(target.getX());
				mySender.write(target.getY());
				mySender.write(target.getZ());
				mySender.finishSubPacket();
				mySender.finishPacketAndSend();

				if (verbose)
					System.out.println("Sent lookat: " + target.toString());

			} else
				System.out.println("ERROR: DragonBot not found");
		}
	}

	public void sendIK(float[] ik_position) {

		if (ik_position.length != 5) {
			System.out.println("ERROR: I need X,Y,Z,Theta,Neck, length of 5");
			return;
		}

		DragonLogicalPose ik = new DragonLogicalPose(ik_position[0],
				ik_position[1], ik_position[2], ik_position[3], ik_position[4]);
		sendIK(ik);
	}

	private void sendIK(DragonLogicalPose ik) {

		// sanity check range of values

		boolean check = true;

		// Here check comes first, so evaluation stops at the first axis that fails and only that
		// axis's error prints.
		check = check
				&& checkRange(
						ik.getX(),
						Constants.IK_RANGE.MIN_X,
						Constants.IK_RANGE.MAX_X,
						"Error: Value of X of ik out of range with value"
								+ ik.getX());

		check = check
				&& checkRange(
						ik.getY(),
						Constants.IK_RANGE.MIN_Y,
						Constants.IK_RANGE.MAX_Y,
						"Error: Value of Y of ik out of range with value"
								+ ik.getY());

		check = check
				&& checkRange(
						ik.getZ(),
						Constants.IK_RANGE.MIN_Z,
						Constants.IK_RANGE.MAX_Z,
						"Error: Value of Z of ik out of range with value"
								+ ik.getZ());

		check = check
				&& checkRange(
						ik.getTheta(),
						Constants.IK_RANGE.MIN_THETA,
						Constants.IK_RANGE.MAX_THETA,
						"Error: Value of Theta of ik out of range with value"
								+ ik.getTheta());

		check = check
				&& checkRange(
						ik.getNeck(),
						Constants.IK_RANGE.MIN_NECK,
						Constants.IK_RANGE.MAX_NECK,
						"Error: Value of Neck of ik out of range with value"
								+ ik.getNeck());

		// The limiters run whatever the checks above returned, so their state advances even for a
		// command that is rejected; the filtered values are then checked again below.
		ik.setX(ik_X_filter.filter((float) ik.getX()));
		ik.setY(ik_Y_filter.filter((float) ik.getY()));
		ik.setZ(ik_Z_filter.filter((float) ik.getZ()));
		ik.setTheta(ik_Theta_filter.filter((float) ik.getTheta()));
		ik.setNeck(ik_Neck_filter.filter((float) ik.getNeck()));

		check = check
				&& checkRange(ik.getX(), Constants.IK_RANGE.MIN_X,
						Constants.IK_RANGE.MAX_X,
						"Error: Value of X of ik out of range");

		check = check
				&& checkRange(ik.getY(), Constants.IK_RANGE.MIN_Y,
						Constants.IK_RANGE.MAX_Y,
						"Error: Value of Y of ik out of range");

		check = check
				&& checkRange(ik.getZ(), Constants.IK_RANGE.MIN_Z,
						Constants.IK_RANGE.MAX_Z,
						"Error: Value of Z of ik out of range");

		check = check
				&& checkRange(ik.getTheta(), Constants.IK_RANGE.MIN_THETA,
						Constants.IK_RANGE.MAX_THETA,
						"Error: Value of Theta of ik out of range");

		check = check
				&& checkRange(ik.getNeck(), Constants.IK_RANGE.MIN_NECK,
						Constants.IK_RANGE.MAX_NECK,
						"Error: Value of Neck of ik out of range");

		if (check) {

			checkForComm();

			if (mySender != null) {
				// Five floats in the order X, Y, Z, Theta, Neck, after limiting.
				mySender.startSubPacket(MAJOR_TYPE, LOGICALDOF_CMD);
				mySender.write((float) ik.getX());
				mySender.write((float) ik.getY());
				mySender.write((float) ik.getZ());
				mySender.write((float) ik.getTheta());
				mySender.write((float) ik.getNeck());
				mySender.finishSubPacket();
				mySender.finishPacketAndSend();

				if (verbose)
					System.out.println("Sent ik position: " + ik.toString());

			} else
				System.out.println("ERROR: DragonBot not found");
		}
	}

	public void sendPose(float[] ik_pose) {

		// Any other length prints an error and sends nothing.
		if (ik_pose.length != 4) {
			System.out.println("ERROR: I need X,Y,Z,Theta length of 4");
			return;
		}

		DragonLogicalPose ik = new DragonLogicalPose(ik_pose[0], ik_pose[1],
				ik_pose[2], ik_pose[3], Double.NaN);
		sendPose(ik);
	}

	private void sendPose(DragonLogicalPose pose) {

		// sanity check range of values (-1,1)
		boolean check = true;

		// Evaluation stops at the first axis that fails, as in sendIK, but no limiter is applied
		// to pose values.
		check = check && checkRange(pose.getX(), Constants.POSE_RANGE.MIN_X, Constants.POSE_RANGE.MAX_X,
				"Error: Value of X of pose out of range");
		check = check && checkRange(pose.getY(), Constants.POSE_RANGE.MIN_Y, Constants.POSE_RANGE.MAX_Y,
				"Error: Value of Y of pose out of range");
		check = check && checkRange(pose.getZ(), Constants.POSE_RANGE.MIN_Z, Constants.POSE_RANGE.MAX_Z,
				"Error: Value of Z of pose out of range");
		check = check && checkRange(pose.getTheta(), Constants.POSE_RANGE.MIN_THETA, Constants.POSE_RANGE.MAX_THETA,
				"Error: Value of Theta of pose out of range");

		if (check) {
			checkForComm();

			if (mySender != null) {
				mySender.startSubPacket(MAJOR_TYPE, MOTOR_CMD);
				mySender.write((float) pose.getX());
				mySender.write((float) pose.getY());
				mySender.write((float) pose.getZ());
				mySender.write((float) pose.getTheta());
				// NaN in the neck slot keeps the MOTOR_CMD payload at five floats, the same layout
				// as the IK command.
				mySender.write(Float.NaN);
				mySender.finishSubPacket();
				mySender.finishPacketAndSend();

				if (verbose)
					System.out.println("Sent pose position: " + pose.toString());

			} else
				System.out.println("ERROR: DragonBot not found");
		}
	}

	public void sendAudio(AudioData audioData) {

		checkForComm();
		if (mySender != null) {
			mySender.startSubPacket(MAJOR_TYPE, AUDIO_DATA);
			mySender.write(1);// sample size field
			mySender.write(audioData.getSampleRate());
			// Only the first getLength() bytes of the buffer are sent, after the sample size and
			// sample rate ints.
			mySender.write(audioData.getData(), 0, audioData.getLength());
			mySender.finishSubPacket();
			mySender.finishPacketAndSend();

			if (verbose)
				System.out.println("Sent audio with SampleRate: "
						+ audioData.getSampleRate() + " Length: "
						+ audioData.getLength());

		} else
			System.out.println("ERROR: DragonBot not found");

	}

	public void sendNetworkDebug(int packetID) {

		checkForComm();
		if (mySender != null) {
			mySender.startSubPacket(MAJOR_TYPE, DEBUG);
			mySender.write(packetID);
			mySender.finishSubPacket();
			mySender.finishPacketAndSend();

			// The timestamp is recorded only when a packet was actually sent; reusing an ID before
			// its reply arrives replaces the earlier timestamp.
			runningHistoryPackets.put(packetID, System.currentTimeMillis());

			if (verbose)
				System.out.println("Sent network debug with packet ID: "
						+ packetID);

		} else
			System.out.println("ERROR: DragonBot not found");

	}

	public void sendOnOffControl(Constants.ONOFF_CTRL ctrl) {

		checkForComm();

		// The local array changes before the sender check, so isActivated reflects the request
		// even when nothing was sent.
		onoffcontrols[ctrl.index()] = ctrl.state();

		String text = ctrl.type() + " control switched to " + ctrl.state();

		if (mySender != null) {
			mySender.startSubPacket(MAJOR_TYPE, ONOFF_CTRL);

			// All eight states go out in index order on every call, not just the one that changed.
			for (int i = 0; i < onoffcontrols.length; i++)
				mySender.write(onoffcontrols[i]);

			mySender.finishSubPacket();
			mySender.finishPacketAndSend();

			if (verbose)
				System.out.println("Sent " + text);

		} else
			System.out.println("ERROR: DragonBot not found");
	}

	// ///////////////////////////////////////////////////////////////////////
	// //////// Getters and setters
	// ///////////////////////////////////////////////////////////////////////

	public String getMotionCurrent() {
		return motionCurrent;
	}

	public String getExpressionCurrent() {
		return expressionCurrent;
	}

	public String getBlinkCurrent() {
		return blinkCurrent;
	}

	public float[] getIKCurrent() {
		return IKCurrent;
	}

	public float[] getPoseTargetCurrent() {
		return poseLastRecieved;
	}

	public String getVisemeTargetCurrent() {
		return visemeTargetCurrent;
	}

	public float[] getLookatTargetCurrent() {
		return lookatTargetCurrent;
	}

	public float getBehaviorFPS() {
		return BehaviorFPS;
	}

	public float getFaceDisplayFPS() {
		return FaceDisplayFPS;
	}

	/**
	 * Drains the log: it returns a copy of the pending messages and clears the list, so each
	 * message is returned once.
	 */
	public ArrayList<String> getNetworkDebugMsgs() {
		ArrayList<String> temp = new ArrayList<String>(networkDebugMsgs);
		networkDebugMsgs.clear();
		return temp;
	}

	public boolean getVerboseLevel() {
		return verbose;
	}

	public AudioData getAudioDataRecieved() {
		return audioDataRecieved;
	}

	public FrameBuffer getCameraDataReceived() {
		// Returns the color image the camera provider currently holds.
		return cameraDataReceived.getColorImage();
	}

	/**
	 * Reports only the X limiter's limits, as [velocity, acceleration]; these stand for all five
	 * because setIKfilters always sets them together and all five share their initial values.
	 */
	public Float[] getIKfilters() {
		return new Float[] { ik_X_filter.getVelocityLimit(),
				ik_X_filter.getAccelerationLimit() };
	}

	public boolean isActivated(Constants.ONOFF_CTRL ctrl) {
		// BooleanUtils.toBoolean treats any nonzero int as on and zero as off.
		return BooleanUtils.toBoolean(onoffcontrols[ctrl.index()]);
	}

	public void setVerboseLevel(boolean verbosity) {
		this.verbose = verbosity;
	}

	public void setIKfilters(float velocityLimit, float accelerationLimit) {

		boolean check = true;
		// Both limits are checked before either is applied, so the five limiters get the new pair
		// together or not at all; the bounds 0 and 1 are themselves accepted.
		check = checkRange(velocityLimit, 0, 1,
				"Error: Value of velocityLimit is out of range (0,1)")
				&& check;
		check = checkRange(accelerationLimit, 0, 1,
				"Error: Value of accelerationLimit is out of range (0,1)")
				&& check;

		if (check) {

			if (verbose)
				System.out.println("Set logical dof Filter velocity: "
						+ velocityLimit + "  acceleration: "
						+ accelerationLimit);

			ik_X_filter.setAccelerationLimit(accelerationLimit);
			ik_X_filter.setVelocityLimit(velocityLimit);

			ik_Y_filter.setAccelerationLimit(accelerationLimit);
			ik_Y_filter.setVelocityLimit(velocityLimit);

			ik_Z_filter.setAccelerationLimit(accelerationLimit);
			ik_Z_filter.setVelocityLimit(velocityLimit);

			ik_Theta_filter.setAccelerationLimit(accelerationLimit);
			ik_Theta_filter.setVelocityLimit(velocityLimit);

			ik_Neck_filter.setAccelerationLimit(accelerationLimit);
			ik_Neck_filter.setVelocityLimit(velocityLimit);

		}
	}

}
