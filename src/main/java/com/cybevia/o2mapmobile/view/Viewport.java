/*
 * Immutable pixel rectangle: an origin x, y plus a width and height, all fixed by the constructor.
 */
package com.cybevia.o2mapmobile.view;

/**
 * Window rectangle in pixels.
 */
public class Viewport {
	public final int x;
	public final int y;
	public final int width;
	public final int height;

	public Viewport(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
