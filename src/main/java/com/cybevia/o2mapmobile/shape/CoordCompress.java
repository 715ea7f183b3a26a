/*
 * Turns stored integers into coordinates. X and Y are divided by the header scale and shifted by
 * the origin, so raw 12345 with scale 100 and origin 500 gives 623.45. Z is divided by 1000.
 */
package com.cybevia.o2mapmobile.shape;

public class CoordCompress {
	private double originX;
	private double originY;
	private double scale;

	CoordCompress(double originX, double originY, double scale) {
		this.originX = originX;
		this.originY = originY;
		this.scale = scale;
	}

	double toX(int x) {
		return x / scale + originX;
	}

	double toY(int y) {
		return y / scale + originY;
	}

	double toZ(int z) {
		return z / 1000.0;
	}
}
