/*
 * supplies a colour frame as a FrameBuffer of packed 0xRRGGBB pixels.
 */
package prg.innards.image;

import prg.innards.util.FrameBuffer;

public interface iColorImageProvider {
	public FrameBuffer getColorImage();
}
