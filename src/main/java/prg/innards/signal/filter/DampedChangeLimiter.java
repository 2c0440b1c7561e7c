package prg.innards.signal.filter;

/**
 * moves its output toward the target by at most velocityLimit per call,
 * that step itself changing by at most accelerationLimit per call,
 * slowing down in time to stop at the target rather than pass it
 */
public class DampedChangeLimiter {
	protected float velocityLimit;
	protected float accelerationLimit;
	protected double value = 0;
	protected double velocity = 0;

	public DampedChangeLimiter(float velocityLimit, float accelerationLimit) {
		this.velocityLimit = velocityLimit;
		this.accelerationLimit = accelerationLimit;
	}

	public float filter(float target) {
		double remaining = target - value;
		// the fastest step from which steps shrinking by accelerationLimit each still stop at the target, so it never overshoots
		double k = Math.max(0, Math.ceil((Math.sqrt(1 + 8 * Math.abs(remaining) / accelerationLimit) - 3) / 2));
		double limit = accelerationLimit > 0 ? Math.min(velocityLimit, (Math.abs(remaining) + accelerationLimit * k * (k + 1) / 2) / (k + 1)) : velocityLimit;
		double wanted = Math.max(-limit, Math.min(limit, remaining));
		velocity += Math.max(-accelerationLimit, Math.min(accelerationLimit, wanted - velocity));
		velocity = Math.max(-velocityLimit, Math.min(velocityLimit, velocity));
		value += velocity;
		return (float)value;
	}

	public float getVelocityLimit() {return velocityLimit;}
	public void setVelocityLimit(float velocityLimit) {this.velocityLimit = velocityLimit;}
	public float getAccelerationLimit() {return accelerationLimit;}
	public void setAccelerationLimit(float accelerationLimit) {this.accelerationLimit = accelerationLimit;}
}
