/*
 * Pairs a screen touch point with the world position found under it, for use by a
 * SlidingPanningAnimator.
 */
package com.cybevia.o2mapmobile.camera;

import com.cybevia.o2mapmobile.CameraAnimator.Point;
import com.cybevia.o2mapmobile.geometry.Vector;

class PanSample {
	final SlidingPanningAnimator animator;
	Point screenPoint;
	Vector position;
	
	PanSample(SlidingPanningAnimator animator, float x, float y, Vector position) {
		this.animator = animator;
		// Point is an inner class of CameraAnimator, so it must be created through an enclosing
		// animator instance.
		screenPoint = animator.new Point(x, y);
		this.position = position;
	}
}
