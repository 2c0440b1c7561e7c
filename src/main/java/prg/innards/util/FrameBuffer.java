/*
 * an RGB frame stored row-major, one packed int per pixel, read and written by (x, y).
 */
package prg.innards.util;

/**
 * width x height pixels, each colour packed as 0xRRGGBB
 */
public class FrameBuffer {
	protected int width, height;
	protected int[] pixels;

	public FrameBuffer(int width, int height) {
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
	}

	/**
	 * each channel is masked to 8 bits, so 256 wraps to 0; colour(255, 128, 0) gives 0xFF8000.
	 */
	public static int colour(int r, int g, int b) {
		return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
	}

	public void set(int x, int y, int colour) {
		pixels[y * width + x] = colour;
	}

	public int get(int x, int y) {
		return pixels[y * width + x];
	}

	public int getWidth() {return width;}
	public int getHeight() {return height;}
}
