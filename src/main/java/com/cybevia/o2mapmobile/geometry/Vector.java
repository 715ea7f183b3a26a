/*
 * Carries points and directions in homogeneous form for Matrix, Line, Plane and Quaternion. Every
 * operation returns a new instance, and the ones ending in 3 ignore w. equals and hashCode cover
 * all four components.
 */
package com.cybevia.o2mapmobile.geometry;

/**
 * Immutable 4-component vector. The 3-component operations read and build x, y and z only;
 * their results take w = 1, as does the three-value constructor, so a point stays a point.
 */
public class Vector {

	public static final Vector UNIT_W = new Vector(0, 0, 0, 1);
	public static final Vector XAXIS = new Vector(1, 0, 0);
	public static final Vector YAXIS = new Vector(0, 1, 0);
	public static final Vector ZAXIS = new Vector(0, 0, 1);

	public final double x;
	public final double y;
	public final double z;
	public final double w;

	/**
	 * The origin as a point.
	 */
	public Vector() {
		this(0, 0, 0, 1);
	}

	public Vector(Vector v) {
		this(v.x, v.y, v.z, v.w);
	}

	public Vector(double x, double y, double z) {
		this(x, y, z, 1);
	}

	public Vector(double x, double y, double z, double w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	/**
	 * Reads length values (3 or 4) from the start of the array.
	 */
	public static Vector fromDoubleArray(double[] array, int length) {
		// A length of 3 or less reads three values and sets w to 1; the array needs at least three
		// values, four when length is above 3.
		return new Vector(array[0], array[1], array[2], length > 3 ? array[3] : 1);
	}

	/**
	 * t = 0 gives a, t = 1 gives b.
	 */
	public static Vector getInterpolatedPoint(double t, Vector a, Vector b) {
		// Only x, y and z are blended; the result's w is 1.
		return new Vector(BasicMath.mix(t, a.x, b.x), BasicMath.mix(t, a.y, b.y), BasicMath.mix(t, a.z, b.z));
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public Vector add3(Vector v) {
		return new Vector(x + v.x, y + v.y, z + v.z);
	}

	public Vector add3(double dx, double dy, double dz) {
		return new Vector(x + dx, y + dy, z + dz);
	}

	public Vector subtract3(Vector v) {
		return new Vector(x - v.x, y - v.y, z - v.z);
	}

	public Vector multiply3(double s) {
		return new Vector(x * s, y * s, z * s);
	}

	public Vector multiply3(Vector v) {
		return new Vector(x * v.x, y * v.y, z * v.z);
	}

	public Vector divide3(double s) {
		return new Vector(x / s, y / s, z / s);
	}

	public Vector cross3(Vector v) {
		// Right-handed: XAXIS cross YAXIS gives ZAXIS.
		return new Vector(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public double dot3(Vector v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public double getLength3() {
		return Math.sqrt(dot3(this));
	}

	/**
	 * A zero vector is returned as it is.
	 */
	public Vector normalize3() {
		double length = getLength3();
		// Unlike the other 3-component results, a zero vector keeps its own w.
		if (length == 0)
			return this;
		return divide3(length);
	}

	public Vector getNegative3() {
		return new Vector(-x, -y, -z);
	}

	public double distanceToSquared3(Vector v) {
		// Skips the square root, so (0, 0, 0) to (3, 4, 0) gives 25.
		return subtract3(v).dot3(subtract3(v));
	}

	public double distanceTo3(Vector v) {
		return Math.sqrt(distanceToSquared3(v));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Vector))
			return false;
		Vector v = (Vector) o;
		// w counts, so the point (1, 2, 3) and the direction (1, 2, 3, 0) are not equal.
		return x == v.x && y == v.y && z == v.z && w == v.w;
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(new double[] { x, y, z, w });
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ", " + w + ")";
	}
}
