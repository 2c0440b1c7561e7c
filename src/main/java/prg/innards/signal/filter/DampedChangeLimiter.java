package prg.innards.signal.filter;

/**
 * moves its output toward the target by at most velocityLimit per call,
 * that step itself changing by at most accelerationLimit per call
 */
public class DampedChangeLimiter {
	protected float velocityLimit;
	protected float accelerationLimit;
	protected float value = 0;
	protected float velocity = 0;

	public DampedChangeLimiter(float velocityLimit, float accelerationLimit) {
		this.velocityLimit = velocityLimit;
		this.accelerationLimit = accelerationLimit;
	}

	public float filter(float target) {
		float wanted = Math.max(-velocityLimit, Math.min(velocityLimit, target - value));
		velocity += Math.max(-accelerationLimit, Math.min(accelerationLimit, wanted - velocity));
		velocity = Math.max(-velocityLimit, Math.min(velocityLimit, velocity));
		value += velocity;
		return value;
	}

	public float getVelocityLimit() {return velocityLimit;}
	public void setVelocityLimit(float velocityLimit) {this.velocityLimit = velocityLimit;}
	public float getAccelerationLimit() {return accelerationLimit;}
	public void setAccelerationLimit(float accelerationLimit) {this.accelerationLimit = accelerationLimit;}
}
