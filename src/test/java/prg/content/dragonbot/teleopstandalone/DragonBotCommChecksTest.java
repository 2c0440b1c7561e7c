/*
 * Sends out-of-range lookat, IK and pose commands and checks the reported targets stay at zero. It
 * then checks that IK filter settings are rejected or kept as expected, and traces how the kept
 * limits shape successive IK steps.
 */
package prg.content.dragonbot.teleopstandalone;

import static org.junit.Assert.*;
import static prg.content.dragonbot.teleopstandalone.DragonBotTeleopTest.until;

import org.junit.Test;

public class DragonBotCommChecksTest {

	@Test
	public void outOfRangeCommandsSendNothingAndIKFiltersLimitEachStep() throws Exception {
		DragonBotComm c = DragonBotTeleopTest.connect();
		c.sendLookat(new float[] { 0, 0, 401 });
		c.sendLookat(new float[] { -301, 0, 100 });
		c.sendIK(new float[] { 0, 4.9f, 0, 0, 0 });
		c.sendPose(new float[] { 0, 0, 0, 1.5f });
		// a command in range after them: when its status is back, the robot has had all of them
		c.sendExpression(Constants.EXPRESSION.EXPRESSION_SAD);
		until(c, () -> "EXPRESSION_SAD".equals(c.getExpressionCurrent()));
		// All zeros: none of the four commands above changed any target.
		assertArrayEquals(new float[3], c.getLookatTargetCurrent(), 0);
		assertArrayEquals(new float[5], c.getIKCurrent(), 0);
		assertArrayEquals(new float[4], c.getPoseTargetCurrent(), 0);

		c.setIKfilters(1.5f, 0.1f);
		c.setIKfilters(0.5f, -0.1f);
		// The expected values are the filters' defaults, 0.03 and 0.0004, so neither pair was
		// kept.
		assertArrayEquals(new Float[] { 0.03f, 0.0004f }, c.getIKfilters());
		c.setIKfilters(0.25f, 0.1f);
		assertArrayEquals(new Float[] { 0.25f, 0.1f }, c.getIKfilters());
		// towards a far X each step grows by 0.1 up to 0.25
		float[] xs = new float[5];
		for (int i = 0; i < xs.length; i++) {
			float before = c.getIKCurrent()[0];
			c.sendIK(new float[] { 7, 0, 0, 0, 0 });
			// Waits for the reported X to change, so each loop pass sees exactly one filtered
			// step.
			until(c, () -> c.getIKCurrent()[0] != before);
			xs[i] = c.getIKCurrent()[0];
		}
		// With limits 0.25 and 0.1, the steps are 0.1, 0.2 (0.1 + 0.1), 0.25, 0.25 and 0.25, which
		// sum to 0.1, 0.3, 0.55, 0.8 and 1.05.
		assertArrayEquals(new float[] { 0.1f, 0.3f, 0.55f, 0.8f, 1.05f }, xs, 1e-5f);
	}
}
