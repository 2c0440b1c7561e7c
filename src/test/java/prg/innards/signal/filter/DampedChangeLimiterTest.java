package prg.innards.signal.filter;

import static org.junit.Assert.*;

import org.junit.Test;

public class DampedChangeLimiterTest {
	float maxStep;

	// filters toward target from rest at from until it rests there, checking every call against the limits; returns the number of calls
	int moveTo(DampedChangeLimiter f, float from, float target) {
		float last = from, step = 0, v = f.getVelocityLimit(), a = f.getAccelerationLimit();
		maxStep = 0;
		for (int i = 1; i < 100000; i++) {
			float x = f.filter(target), s = x - last;
			assertTrue("step " + s, Math.abs(s) <= v + 1e-5f);
			assertTrue("step change " + (s - step), Math.abs(s - step) <= a + 1e-5f);
			// The product goes negative only once x has crossed to the far side of the target, so
			// this catches any overshoot.
			assertTrue("passed the target: " + x, (target - x) * (target - from) >= 0);
			// Resting needs a zero step as well, so passing through the target while still moving
			// does not count as stopping.
			if (x == target && s == 0)
				return i;
			maxStep = Math.max(maxStep, Math.abs(s));
			last = x;
			step = s;
		}
		throw new AssertionError("never rested at " + target);
	}

	@Test public void stepsAndTheirChangeStayWithinTheLimitsAndItStopsAtTheTarget() {
		// From rest the first output moves by only the acceleration limit: 0 plus 0.0004, not the
		// 0.03 velocity limit.
		assertEquals(0.0004f, new DampedChangeLimiter(0.03f, 0.0004f).filter(5), 0);
		DampedChangeLimiter f = new DampedChangeLimiter(0.03f, 0.0004f); // DragonBotComm's IK filter limits
		int slow = moveTo(f, 0, 5);
		assertEquals(0.03f, maxStep, 1e-5f);
		moveTo(f, 5, 0.76212f); // IK theta's upper bound, which DragonBotComm checks after filtering
		f.setVelocityLimit(0.1f);
		f.setAccelerationLimit(0.01f);
		// This move is as long as the first. With both limits raised it must finish in under half
		// the calls.
		assertTrue(moveTo(f, 0.76212f, 5.76212f) < slow / 2);
		assertEquals(0.1f, maxStep, 1e-5f);
	}
}
