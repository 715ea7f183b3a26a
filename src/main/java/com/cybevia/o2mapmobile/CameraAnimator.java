package com.cybevia.o2mapmobile;

/**
 * Moves the camera over frames. update runs once a frame while the animator is current; isRedraw
 * stays true until the animation ends.
 */
public abstract class CameraAnimator {
	private boolean redraw = false;

	public abstract void update(DrawContext drawContext);

	public void draw(DrawContext drawContext) {
	}

	public void start() {
	}

	public void clear() {
	}

	public boolean isRedraw() {
		return redraw;
	}

	protected void setRedraw(boolean redraw) {
		this.redraw = redraw;
	}

	/**
	 * Ends the animation with the camera at its final pose.
	 */
	protected void finish(Camera camera) {
		setRedraw(false);
	}

	/**
	 * A screen point in pixels.
	 */
	public class Point {
		public final float x;
		public final float y;

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
}
