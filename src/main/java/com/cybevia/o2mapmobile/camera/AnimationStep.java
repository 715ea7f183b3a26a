/*
 * Holds one camera keyframe for a BasicCameraAnimator: its time, look-at position, distance and
 * rotation, all of which setStep overwrites together.
 */
package com.cybevia.o2mapmobile.camera;

import com.cybevia.o2mapmobile.geometry.Quaternion;
import com.cybevia.o2mapmobile.geometry.Vector;

class AnimationStep {
	final BasicCameraAnimator animator;
	double time;
	Vector position;
	double distance;
	Quaternion rotation;
	
	AnimationStep(BasicCameraAnimator animator) {
		this.animator = animator;
	}
	
	void setStep(double time, Vector position, double distance, Quaternion rotation) {
		this.time = time;
		this.position = position;
		this.distance = distance;
		this.rotation = rotation;
	}
}
