/*
 * supplies a single-channel image as a FloatBufferImage of float values.
 */
package prg.innards.image;

import prg.innards.util.FloatBufferImage;

public interface iImageProvider {
	public FloatBufferImage evaluate();
}
