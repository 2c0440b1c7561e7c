/*
 * Runs a console driver for a DragonBot: a daemon thread reads standard input line by line into a
 * queue, and the main thread polls that queue every 10 ms, calling DragonBotComm.update() on each
 * pass whether or not a line arrived. Before the loop it spends up to 3 s updating until the
 * behavior module's sender appears, because pings go out only while updates run. Each non-blank
 * line is split on whitespace, and command() maps its first word to one DragonBotComm call, using
 * pick, floats, control and args to parse and check the rest. A bad line prints a message and
 * leaves the loop running; "quit", or the end of input, stops it.
 */
package prg.content.dragonbot.teleopstandalone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import prg.innards.network.ircp.IRCPConstants;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.util.FrameBuffer;

/**
 * the teleop example: drives a DragonBot through DragonBotComm with commands read from
 * standard input, one per line, keeping DragonBotComm updated about every 10 ms meanwhile
 */
public class TeleopExample {

	// audio that fits in one packet of the teleop's sender (20000 bytes, less the headers and two ints)
	static final int MAX_AUDIO_BYTES = 20000 - 20;

	/**
	 * Keeps the connection alive by calling update() on every pass, including passes where no line
	 * came in.
	 */
	public static void main(String[] args) throws InterruptedException {
		DragonBotComm comm = new DragonBotComm();

		// lines are read on their own thread so that the updates go on while nobody types
		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		// Queues "quit" after end of input or a read error, so piping in a file of commands ends
		// the program once they have run.
		Thread reader = new Thread() {
			public void run() {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				try {
					for (String line = in.readLine(); line != null; line = in.readLine())
						lines.add(line);
				} catch (IOException e) {
					System.out.println("cannot read standard input: " + e);
				}
				lines.add("quit");
			}
		};
		// A daemon thread blocked in readLine does not keep the JVM running after main returns.
		reader.setDaemon(true);
		reader.start();

		// DragonBotComm pings the robot only when it has something to send: find it first
		long deadline = System.currentTimeMillis() + 3000;
		// Updates every 10 ms for at most 3 s, stopping early once IRCPUDPManager knows a sender
		// for the behavior module with ID 20; either way the command loop starts afterwards.
		while (IRCPUDPManager.getSenderForID(IRCPConstants.BEHAVIOR_MODULE_ID, (byte) 20) == null && System.currentTimeMillis() < deadline) {
			comm.update();
			Thread.sleep(10);
		}
		System.out.println(IRCPUDPManager.getSenderForID(IRCPConstants.BEHAVIOR_MODULE_ID, (byte) 20) != null ? "DragonBot found"
				: "DragonBot not found yet");

		while (true) {
			// Returns null after 10 ms with no line, which keeps updates at about every 10 ms
			// while nobody types.
			String line = lines.poll(10, TimeUnit.MILLISECONDS);
			comm.update();
			if (line == null || line.trim().isEmpty())
				continue;
			// Splitting on runs of whitespace means "lookat  10 -20 100" gives {"lookat", "10",
			// "-20", "100"}.
			String[] a = line.trim().split("\\s+");
			if (a[0].equals("quit"))
				break;
			// Every exception is caught here, including NumberFormatException from a bad number
			// and IOException from an unreadable audio file, so one bad line never ends the
			// session.
			try {
				command(comm, a);
			} catch (Exception e) {
				System.out.println("bad line \"" + line + "\": " + e.getMessage());
			}
		}
	}

	/**
	 * Every command checks its argument count before parsing, through pick, floats, control or
	 * args, and throws IllegalArgumentException on a mismatch or an unknown word.
	 */
	static void command(DragonBotComm comm, String[] a) throws IOException {
		String c = a[0];
		if (c.equals("expression"))
			comm.sendExpression(pick(Constants.EXPRESSION.class, a));
		else if (c.equals("motion"))
			comm.sendMotion(pick(Constants.MOTION.class, a));
		else if (c.equals("viseme"))
			comm.sendViseme(pick(Constants.VISEME.class, a));
		else if (c.equals("blink"))
			comm.sendBlink(pick(Constants.EYES.class, a));
		else if (c.equals("lookat"))
			comm.sendLookat(floats(a, 3));
		else if (c.equals("ik"))
			comm.sendIK(floats(a, 5));
		else if (c.equals("pose"))
			comm.sendPose(floats(a, 4));
		else if (c.equals("ctrl"))
			comm.sendOnOffControl(control(a));
		else if (c.equals("audio")) {
			args(a, 1);
			// Sends the file's raw bytes as they are, with nothing parsed from the file, so its
			// sample rate is taken to be 8000 Hz.
			byte[] samples = Files.readAllBytes(Paths.get(a[1]));
			// A file of 19980 bytes still fits, and 19981 bytes is refused before anything is
			// sent.
			if (samples.length > MAX_AUDIO_BYTES)
				throw new IllegalArgumentException(samples.length + " bytes, at most " + MAX_AUDIO_BYTES + " fit in a packet");
			// Sizes the buffer to the file exactly, so length and buffer size are equal.
			AudioData audio = new AudioData(8000, samples.length);
			System.arraycopy(samples, 0, audio.getData(), 0, samples.length);
			audio.setLength(samples.length);
			comm.sendAudio(audio);
		} else if (c.equals("debug")) {
			args(a, 1);
			comm.sendNetworkDebug(Integer.parseInt(a[1]));
		} else if (c.equals("filters")) {
			float[] f = floats(a, 2);
			comm.setIKfilters(f[0], f[1]);
		} else if (c.equals("verbose")) {
			args(a, 1);
			// Only "on" and "off" are accepted, so a typo cannot silently turn verbose output off.
			if (!a[1].equals("on") && !a[1].equals("off"))
				throw new IllegalArgumentException("verbose takes on or off");
			comm.setVerboseLevel(a[1].equals("on"));
		} else if (c.equals("status"))
			status(comm);
		else
			throw new IllegalArgumentException("unknown command; commands: expression NAME, motion NAME, viseme NAME, "
					+ "blink NAME, lookat X Y Z, ik X Y Z THETA NECK, pose X Y Z THETA, ctrl CONTROL STATE, audio FILE, "
					+ "debug ID, filters VELOCITY ACCELERATION, verbose on|off, status, quit");
	}

	/**
	 * Reads only values DragonBotComm already holds and sends nothing to the robot.
	 */
	static void status(DragonBotComm comm) {
		System.out.println("motion: " + comm.getMotionCurrent() + ", expression: " + comm.getExpressionCurrent()
				+ ", blink: " + comm.getBlinkCurrent() + ", viseme: " + comm.getVisemeTargetCurrent());
		System.out.println("lookat: " + Arrays.toString(comm.getLookatTargetCurrent()) + ", ik: "
				+ Arrays.toString(comm.getIKCurrent()) + ", pose: " + Arrays.toString(comm.getPoseTargetCurrent()));
		System.out.println("behavior FPS: " + comm.getBehaviorFPS() + ", face display FPS: " + comm.getFaceDisplayFPS()
				+ ", ik filters (velocity, acceleration): " + Arrays.toString(comm.getIKfilters())
				+ ", verbose: " + comm.getVerboseLevel());
		// Prints one entry per control, as its enum's simple name and whether DragonBotComm
		// reports it activated.
		StringBuilder s = new StringBuilder("activated:");
		for (Constants.ONOFF_CTRL ctrl : controls())
			s.append(" ").append(ctrl.getClass().getSimpleName()).append("=").append(comm.isActivated(ctrl));
		System.out.println(s);
		System.out.println("debug: " + comm.getNetworkDebugMsgs());
		AudioData audio = comm.getAudioDataRecieved();
		System.out.println("audio received: " + audio.getLength() + " bytes at " + audio.getSampleRate() + " Hz, "
				+ audio.getPacketCount() + " packets");
		// A null frame is reported as "no new frame". For a 320x240 frame, the pixel printed is
		// the one at (160, 120), shown as six hex digits.
		FrameBuffer frame = comm.getCameraDataReceived();
		System.out.println(frame == null ? "camera: no new frame" : "camera: " + frame.getWidth() + "x"
				+ frame.getHeight() + " frame, centre pixel " + String.format("#%06x", frame.get(frame.getWidth() / 2, frame.getHeight() / 2)));
	}

	/** one constant of each on/off control */
	static Constants.ONOFF_CTRL[] controls() {
		// Builds a slot for each control from 0 to 7, indexed by index(). Each enum nested in
		// Constants that implements ONOFF_CTRL fills its slot with its first constant, and a slot
		// with no matching enum stays null.
		Constants.ONOFF_CTRL[] all = new Constants.ONOFF_CTRL[8];
		for (Class<?> c : Constants.class.getClasses())
			if (c.isEnum() && Constants.ONOFF_CTRL.class.isAssignableFrom(c)) {
				Constants.ONOFF_CTRL ctrl = (Constants.ONOFF_CTRL) c.getEnumConstants()[0];
				all[ctrl.index()] = ctrl;
			}
		return all;
	}

	/**
	 * Matches the control by its enum's simple name, then the state by constant name, both
	 * case-sensitive; "ctrl CAMERA_CTRL TURN_ON" returns Constants.CAMERA_CTRL.TURN_ON.
	 */
	static Constants.ONOFF_CTRL control(String[] a) {
		args(a, 2);
		for (Constants.ONOFF_CTRL ctrl : controls())
			if (ctrl.getClass().getSimpleName().equals(a[1]))
				for (Object state : ctrl.getClass().getEnumConstants())
					if (((Enum<?>) state).name().equals(a[2]))
						return (Constants.ONOFF_CTRL) state;
		// When nothing matches, the exception lists every control name so the user can retype the
		// line.
		StringBuilder names = new StringBuilder();
		for (Constants.ONOFF_CTRL ctrl : controls())
			names.append(" ").append(ctrl.getClass().getSimpleName());
		throw new IllegalArgumentException("controls:" + names + "; states: TURN_OFF TURN_ON QUERY");
	}

	/**
	 * Matches a[1] against the constant names exactly, so "expression EXPRESSION_HAPPY" works and
	 * "expression happy" throws, listing the valid names.
	 */
	static <E extends Enum<E>> E pick(Class<E> type, String[] a) {
		args(a, 1);
		for (E e : type.getEnumConstants())
			if (e.name().equals(a[1]))
				return e;
		throw new IllegalArgumentException("names: " + Arrays.toString(type.getEnumConstants()));
	}

	/**
	 * Parses arguments 1 to n in order; "pose 0.5 -0.5 0.25 0.1" gives {0.5, -0.5, 0.25, 0.1}.
	 */
	static float[] floats(String[] a, int n) {
		args(a, n);
		float[] f = new float[n];
		for (int i = 0; i < n; i++)
			f[i] = Float.parseFloat(a[i + 1]);
		return f;
	}

	/**
	 * Requires exactly n arguments after the command, so extra words are rejected too; "ik 1 2"
	 * fails with "ik takes 5 arguments".
	 */
	static void args(String[] a, int n) {
		if (a.length != n + 1)
			throw new IllegalArgumentException(a[0] + " takes " + n + " argument" + (n > 1 ? "s" : ""));
	}
}
