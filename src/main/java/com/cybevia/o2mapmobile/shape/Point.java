/*
 * Holds one 3D point with a lazily built bounding box that covers only X and Y. getEnvelope builds
 * the box on first use, but set does not refresh it, so call updateEnvelope after changing
 * coordinates. distanceTo measures planar or spatial distance, and the Point overload includes Z.
 */
package com.cybevia.o2mapmobile.shape;

public class Point implements Geometry {
	public double x;
	public double y;
	public double z;
	
	Envelope envelope;

	public void set(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public Envelope getEnvelope() {
		if (envelope == null)
			updateEnvelope();
		return envelope;
	}

	@Override
	public void updateEnvelope() {
		envelope = new Envelope();
		envelope.expand(this.x, this.y);
	}

	public double distanceTo(double x, double y) {
		return Math.sqrt((this.x - x) * (this.x - x) + (this.y - y)
				* (this.y - y));
	}

	public double distanceTo(double x, double y, double z) {
		return Math.sqrt((this.x - x) * (this.x - x) + (this.y - y)
				* (this.y - y) + (this.z - z) * (this.z - z));
	}

	public double distanceTo(Point point) {
		return distanceTo(point.x, point.y, point.z);
	}
}
