/*
 * a three-float vector copied from an array's first three entries; shorter arrays throw, longer
 * ones' extras are ignored.
 */
package prg.innards.math.linalg;

public class Vec3 {
	protected float x, y, z;

	public Vec3(float[] xyz) {
		x = xyz[0];
		y = xyz[1];
		z = xyz[2];
	}

	public float getX() {return x;}
	public float getY() {return y;}
	public float getZ() {return z;}

	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
