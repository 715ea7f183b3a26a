package com.cybevia.o2mapmobile.util;

/**
 * Immutable RGBA colour. Constructors take 0..255 per channel; the getters give 0..1.
 */
public class Color {
	public static final Color WHITE = new Color(255, 255, 255, 255);
	public static final Color BLACK = new Color(0, 0, 0, 255);
	public static final Color RED = new Color(255, 0, 0, 255);
	public static final Color GREEN = new Color(0, 255, 0, 255);
	public static final Color BLUE = new Color(0, 0, 255, 255);
	public static final Color GRAY = new Color(128, 128, 128, 255);

	private final float r, g, b, a;

	public Color(float r, float g, float b, float a) {
		this.r = r / 255f;
		this.g = g / 255f;
		this.b = b / 255f;
		this.a = a / 255f;
	}

	public Color(int r, int g, int b, int a) {
		this((float) r, (float) g, (float) b, (float) a);
	}

	/**
	 * Reads r, g, b, a from the array.
	 */
	public Color(int[] rgba) {
		this(rgba[0], rgba[1], rgba[2], rgba[3]);
	}

	public float getR() {
		return r;
	}

	public float getG() {
		return g;
	}

	public float getB() {
		return b;
	}

	public float getA() {
		return a;
	}

	/**
	 * Packed as Android's ARGB int.
	 */
	public int getInt() {
		return Math.round(a * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
	}
}
