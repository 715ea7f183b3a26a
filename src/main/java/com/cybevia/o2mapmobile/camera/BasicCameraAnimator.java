/*
 * Keyframe camera animation: add stores look-at, distance and rotation under a frame time, start
 * takes the last frame time as the duration, and each update eases wall-clock time, interpolates
 * between the two surrounding keyframes and writes the result to the current view's camera. start
 * needs at least one add before it, and clear removes all keyframes.
 */
package com.cybevia.o2mapmobile.camera;

import com.cybevia.o2mapmobile.CameraAnimator;
import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.geometry.Angle;
import com.cybevia.o2mapmobile.geometry.Quaternion;
import com.cybevia.o2mapmobile.geometry.Vector;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * <code>BasicCameraAnimator</code>
 */
public class BasicCameraAnimator extends CameraAnimator {

	/**
	 * Sorted by frame time; adding a second step at the same time replaces the first.
	 */
	TreeMap keyframes;
	
	boolean redrawPending = false;
	
	double elapsed;
	double duration;
	double lastUpdateTime;
	
	public BasicCameraAnimator(){
		
	}
	
	public void add(double frame, Vector position, double distance, Quaternion rotation) {
		AnimationStep as = new AnimationStep(this);
		as.setStep(frame, position, distance, rotation);
		
		if(keyframes == null){
			keyframes = new TreeMap();
		}
		
		keyframes.put(new Double(frame), as);
	}
	
	@Override
	public void start() {
		elapsed = 0;
		lastUpdateTime = 0.0;
		this.setRedraw(true);
		duration = (Double)keyframes.lastKey();
	}
	
	@Override
	public void clear(){
		if(keyframes != null) keyframes.clear();
	}
	
	public AnimationStep getPoint(double frame) {
		Set entries = keyframes.entrySet();
		Iterator iterator = entries.iterator();
		
		AnimationStep first = null, second = null;
		while(iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			AnimationStep value = (AnimationStep) entry.getValue();
			
			// The loop ends with first as the last key before frame and second as the first key at
			// or after it; at or before the first key the stored step itself is returned, and with
			// no keys the result is null.
			if(frame > value.time) {
				first = value;
			}else{
				second = value;
				break;
			}
		}
		
		// Past the last key frame.
		if(second == null){
			return first;
		}
		
		if(first == null){
			return second;
		}
		
		// Linear blend: keys at 0 and 10 with frame 4 give t = 0.4, so position and distance move
		// 40% of the way while rotation slerps.
		double t = (frame - first.time)/(second.time - first.time);
		
		Quaternion rotation = Quaternion.slerp(t, first.rotation, second.rotation);
		Vector position = second.position.subtract3(first.position);
		position = position.multiply3(t);
		position = position.add3(first.position);
		double distance = second.distance - first.distance;
		distance = distance * t + first.distance;
		
		AnimationStep as = new AnimationStep(this);
		as.setStep(frame, position, distance, rotation);
		return as;
	};
	
	@Override
	public void update(DrawContext drawContext) {
		
		if (!this.isRedraw())
			return;


		double now = System.currentTimeMillis();
		
		// The first update after start advances time by 0, since start resets lastUpdateTime.
		double delta = lastUpdateTime == 0 ? 0 : now - lastUpdateTime;
		lastUpdateTime = now;
		
		double t = elapsed / duration;
		if (t >= 1.0) {
			t = 1.0;
			setRedraw(false);
		}
		// Ease-out: at half the duration sin 45° ≈ 0.71, so the camera is already 71% along the
		// keyframes.
		t = Math.sin(Angle.fromDegrees(90).getRadians() * t);
		
		AnimationStep step = this.getPoint(t * duration);
		drawContext.getCurrentView().getCamera().setLookAtPosition(step.position);
		drawContext.getCurrentView().getCamera().setDistance(step.distance);
		drawContext.getCurrentView().getCamera().setRotation(step.rotation);
		
		// elapsed grows after the camera is set, so each frame shows the time reached by the
		// previous one.
		elapsed = elapsed + delta;
		// finish runs once, on the update that clamps t to 1.
		if (!this.isRedraw())
			this.finish(drawContext.getCurrentView().getCamera());

	}
	
	

}
