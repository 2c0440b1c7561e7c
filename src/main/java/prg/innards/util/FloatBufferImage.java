/*
 * one float per pixel in row-major order, so in a 4-wide image (1, 2) sits at index 9.
 */
package prg.innards.util;

/**
 * width x height float values
 */
public class FloatBufferImage {
	protected int width, height;
	protected float[] values;

	public FloatBufferImage(int width, int height) {
		this.width = width;
		this.height = height;
		values = new float[width * height];
	}

	public void set(int x, int y, float value) {
		values[y * width + x] = value;
	}
}
