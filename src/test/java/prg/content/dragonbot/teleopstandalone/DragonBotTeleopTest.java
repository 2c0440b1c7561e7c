/*
 * Runs DragonBotRobot and a DragonBotComm in this JVM. connect() waits until the robot is found
 * and its first status has arrived, and until() drives updates until a condition holds or 10 s
 * pass. The main test sends one of each command, including audio, debug and control switches. It
 * then checks the status values, the debug echo, the returned audio bytes and the camera frame's
 * size and colours.
 */
package prg.content.dragonbot.teleopstandalone;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.util.FrameBuffer;
import prg.stubs.DragonBotRobot;

public class DragonBotTeleopTest {

	/** starts the robot stand-in and a DragonBotComm in this JVM, finds the robot and waits for its status */
	static DragonBotComm connect() throws Exception {
		// A daemon thread, so the robot never keeps the test JVM alive.
		Thread robot = new Thread(new DragonBotRobot());
		robot.setDaemon(true);
		robot.start();
		DragonBotComm c = new DragonBotComm();
		// Needs both the sender for module 127 and a non-null motion status, so the robot's first
		// status has come back before any test sends.
		until(c, () -> IRCPUDPManager.getSenderForID((byte) 127, (byte) 20) != null && c.getMotionCurrent() != null);
		return c;
	}

	/** updates c every 10 ms until done, for at most 10 s */
	static void until(DragonBotComm c, BooleanSupplier done) throws InterruptedException {
		// Each check calls update() before sleeping, so this also drives receiving; on timeout the
		// assertion fails the test instead of letting it hang.
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			c.update();
			Thread.sleep(10);
		}
	}

	/**
	 * Unpacks a 0xRRGGBB pixel; 0xFF0000 gives {255, 0, 0}.
	 */
	static int[] rgb(FrameBuffer f, int x, int y) {
		int p = f.get(x, y);
		return new int[] { p >> 16 & 0xFF, p >> 8 & 0xFF, p & 0xFF };
	}

	@Test
	public void commandsReachTheRobotAndItsStatusDebugAudioAndCameraComeBack() throws Exception {
		DragonBotComm c = connect();
		c.sendExpression(Constants.EXPRESSION.EXPRESSION_HAPPY);
		c.sendMotion(Constants.MOTION.MOTION_YES);
		c.sendBlink(Constants.EYES.BLINK_HOLD_START);
		c.sendViseme(Constants.VISEME.VISEME_EY);
		c.sendLookat(new float[] { 10, -20, 100 });
		c.sendIK(new float[] { 1, 1, 1, 0.1f, 0.1f });
		c.sendPose(new float[] { 0.5f, -0.5f, 0.25f, 0.1f });
		// Audio and camera are switched on so the robot sends back audio data and a frame.
		c.sendOnOffControl(Constants.AUDIO_CTRL.TURN_ON);
		c.sendOnOffControl(Constants.CAMERA_CTRL.TURN_ON);
		c.sendNetworkDebug(42);
		AudioData audio = new AudioData(8000, 500);
		for (int i = 0; i < 500; i++)
			audio.getData()[i] = (byte) (i * 7);
		audio.setLength(500);
		c.sendAudio(audio);

		List<String> debug = new ArrayList<String>();
		FrameBuffer[] frame = new FrameBuffer[1];
		// Keeps the first frame, because later calls return null when there is no new frame. Debug
		// lines are gathered across calls.
		until(c, () -> {
			debug.addAll(c.getNetworkDebugMsgs());
			if (frame[0] == null)
				frame[0] = c.getCameraDataReceived();
			return frame[0] != null && !debug.isEmpty() && c.getAudioDataRecieved().getPacketCount() > 0;
		});

		assertEquals("EXPRESSION_HAPPY", c.getExpressionCurrent());
		assertEquals("MOTION_YES", c.getMotionCurrent());
		assertEquals("BLINK_HOLD_START", c.getBlinkCurrent());
		assertEquals("EY", c.getVisemeTargetCurrent());
		assertArrayEquals(new float[] { 10, -20, 100 }, c.getLookatTargetCurrent(), 0);
		// the default IK filters let a first command move each value by the acceleration limit only
		float a = 0.0004f;
		// The tolerance allows for float rounding in the filtered values.
		assertArrayEquals(new float[] { a, a, a, a, a }, c.getIKCurrent(), 1e-7f);
		assertArrayEquals(new float[] { 0.5f, -0.5f, 0.25f, 0.1f }, c.getPoseTargetCurrent(), 0);
		assertTrue(c.getBehaviorFPS() > 0);
		// Only the controls switched on above report activated.
		assertTrue(c.isActivated(Constants.CAMERA_CTRL.QUERY) && c.isActivated(Constants.AUDIO_CTRL.QUERY));
		assertFalse(c.isActivated(Constants.LOOKAT_CTRL.QUERY) || c.isActivated(Constants.IK_CTRL.QUERY));

		// A single debug echo is expected for the one sendNetworkDebug call.
		assertEquals(1, debug.size());
		assertTrue(debug.get(0), debug.get(0).startsWith("Received: 42 with a delay of: "));
		AudioData back = c.getAudioDataRecieved();
		assertEquals(500, back.getLength());
		// Compares the first 500 bytes only; those are the bytes set in the AudioData that was
		// sent.
		assertArrayEquals(Arrays.copyOf(audio.getData(), 500), Arrays.copyOf(back.getData(), 500));

		// the stand-in's NV21 frame: red top half, blue bottom half
		assertEquals(320, frame[0].getWidth());
		assertEquals(240, frame[0].getHeight());
		// On a 240-row frame, row 30 is in the top half and row 200 in the bottom half.
		int[] top = rgb(frame[0], 200, 30), bottom = rgb(frame[0], 100, 200);
		assertTrue(Arrays.toString(top), top[0] > top[1] && top[0] > top[2]);
		assertTrue(Arrays.toString(bottom), bottom[2] > bottom[0] && bottom[2] > bottom[1]);
	}
}
