package com.cybevia.o2mapmobile.geometry;

/**
 * Plane a*x + b*y + c*z + d = 0, kept as the normal (a, b, c) with the offset d in its w.
 */
public class Plane {

	private final Vector normal;

	public Plane(double a, double b, double c, double d) {
		this.normal = new Vector(a, b, c, d);
	}

	/**
	 * Throws IllegalArgumentException when the three points lie on one line.
	 */
	public static Plane fromPoints(Vector p1, Vector p2, Vector p3) {
		Vector n = p2.subtract3(p1).cross3(p3.subtract3(p1));
		if (n.getLength3() == 0)
			throw new IllegalArgumentException();
		n = n.normalize3();
		return new Plane(n.x, n.y, n.z, -n.dot3(p1));
	}

	public Vector getNormal() {
		return normal;
	}

	/**
	 * Returns null when the line runs parallel to the plane.
	 */
	public Vector intersect(Line line) {
		double denominator = normal.dot3(line.getDirection());
		if (denominator == 0)
			return null;
		double t = -(normal.dot3(line.getOrigin()) + normal.w) / denominator;
		return line.getOrigin().add3(line.getDirection().multiply3(t));
	}
}
