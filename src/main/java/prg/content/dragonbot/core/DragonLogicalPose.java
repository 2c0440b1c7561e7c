/*
 * Holds a mutable five-value pose (x, y, z, theta, neck) as doubles, with exact field-by-field
 * equality and a two-line printable form that rounds each value to four decimals.
 */
package prg.content.dragonbot.core;

import java.text.DecimalFormat;

public class DragonLogicalPose {
	
	private double x;
	private double y;
	private double z;
	private double theta;
	private double neck;
	
	public static final int NUM_MEMBERS = 5;
	
	/**
	 * Starts every member at zero except z, which starts at 105.
	 */
	public DragonLogicalPose() {
		this.x = 0;
		this.y = 0;
		this.z = 105;
		this.theta = 0;
		this.neck = 0;
	}
	
	public DragonLogicalPose(double x, double y, double z, double theta, double neck) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.theta = theta;
		this.neck = neck;
	}

	/**
	 * Compares all five doubles with ==, so a NaN member never matches and 0.0 matches -0.0.
	 */
	public boolean equals(Object o) {
		if (o instanceof DragonLogicalPose) {
			DragonLogicalPose other = (DragonLogicalPose) o;
			if (other.getX() == x) {
				if (other.getY() == y) {
					if (other.getZ() == z) {
						if (other.getTheta() == theta) {
							if (other.getNeck() == neck) {
								return true;
							}
						}
					}
				}
			}
		}
		
		return false;
	}
	
	private DecimalFormat dcFormat = new DecimalFormat("#,###,###,##0.0000");

	public String toString() {
		// Output spans two lines: the position first, then theta and neck on a tab-indented line.
		return "X: " + dcFormat.format(x) + ", Y: " + dcFormat.format(y) + ", Z: " + dcFormat.format(z) + "\n" + "\tTheta: " + dcFormat.format(theta) + ", Neck: " + dcFormat.format(neck);
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public double getTheta() {
		return theta;
	}

	public void setTheta(double theta) {
		this.theta = theta;
	}

	public double getNeck() {
		return neck;
	}

	public void setNeck(double neck) {
		this.neck = neck;
	}

	public int getNumMembers() {
		return NUM_MEMBERS;
	}
}
