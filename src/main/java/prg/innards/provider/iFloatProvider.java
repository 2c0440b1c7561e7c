package prg.innards.provider;

/**
 * A basic interface for anything that can provide a floating point evaluation of itself
 */
public interface iFloatProvider {
	public float evaluate();
}
