/*
 * Holds the angle only in degrees; fromRadians converts once on entry and getRadians converts back
 * on each call.
 */
package com.cybevia.o2mapmobile.geometry;

/**
 * Immutable angle, kept in degrees.
 */
public class Angle {

	private final double degrees;

	private Angle(double degrees) {
		this.degrees = degrees;
	}

	public static Angle fromDegrees(double degrees) {
		return new Angle(degrees);
	}

	public static Angle fromRadians(double radians) {
		return new Angle(Math.toDegrees(radians));
	}

	public double getDegrees() {
		return degrees;
	}

	public double getRadians() {
		return Math.toRadians(degrees);
	}
}
