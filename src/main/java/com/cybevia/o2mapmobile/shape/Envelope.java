/*
 * Axis-aligned 2D bounding box. A new box is inverted, with minima at Double.MAX_VALUE and maxima
 * at its negative, so the first expand sets both ends to that point and the lengths stay negative
 * until then. expand(Envelope) grows the box by the other box's two corners.
 */
package com.cybevia.o2mapmobile.shape;

public class Envelope {
	public double minX;
	public double maxX;
	public double minY;
	public double maxY;

	Envelope() {
		minX = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		maxY = -Double.MAX_VALUE;
	}

	public void set(double minX, double maxX, double minY, double maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	public double getLengthX() {
		return maxX - minX;
	}

	public double getLengthY() {
		return maxY - minY;
	}

	public double getCenterX() {
		return (maxX + minX) * 0.5;
	}

	public double getCenterY() {
		return (maxY + minY) * 0.5;
	}

	public void expand(double x, double y) {
		if (x < minX) {
			minX = x;
		}
		if (x > maxX) {
			maxX = x;
		}
		if (y < minY) {
			minY = y;
		}
		if (y > maxY) {
			maxY = y;
		}
	}

	public void expand(Envelope e) {
		expand(e.minX, e.minY);
		expand(e.maxX, e.maxY);
	}
}
