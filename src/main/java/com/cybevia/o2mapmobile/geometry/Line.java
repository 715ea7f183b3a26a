package com.cybevia.o2mapmobile.geometry;

/**
 * Infinite line through origin along direction.
 */
public class Line {

	protected final Vector origin;
	protected final Vector direction;

	public Line(Vector origin, Vector direction) {
		this.origin = origin;
		this.direction = direction;
	}

	public Vector getOrigin() {
		return origin;
	}

	public Vector getDirection() {
		return direction;
	}

	/**
	 * Foot of the perpendicular from point onto the line.
	 */
	public Vector nearestPointTo(Vector point) {
		double t = point.subtract3(origin).dot3(direction) / direction.dot3(direction);
		return origin.add3(direction.multiply3(t));
	}

	public double distanceTo(Vector point) {
		return point.distanceTo3(nearestPointTo(point));
	}

	/**
	 * Point of the segment a-b nearest to point; the ends are taken where the foot falls outside.
	 */
	public static Vector nearestPointOnSegment(Vector a, Vector b, Vector point) {
		Vector ab = b.subtract3(a);
		double lengthSquared = ab.dot3(ab);
		if (lengthSquared == 0)
			return a;
		double t = point.subtract3(a).dot3(ab) / lengthSquared;
		return a.add3(ab.multiply3(Math.max(0, Math.min(1, t))));
	}
}
