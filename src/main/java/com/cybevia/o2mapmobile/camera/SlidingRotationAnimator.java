/*
 * Turns recent rotation samples into a decaying spin about the Z axis: add keeps the last 10,
 * checkSliding sets the spin from their sum, and each update after start turns the camera by a
 * shrinking amount over 2 seconds.
 */
package com.cybevia.o2mapmobile.camera;

import com.cybevia.o2mapmobile.CameraAnimator;
import com.cybevia.o2mapmobile.DrawContext;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * <code>SlidingRotationAnimator</code>
 */
public class SlidingRotationAnimator extends CameraAnimator {
	Queue samples = null;
	private double lastUpdateTime = 0;
	private double elapsed = 0; 
	private double lastAngle = 0;
	private double slideAngle = 0;

	/**
	 * @param angle
	 */
	public void add(double angle ) {
		if (samples == null) {
			samples = new LinkedList();
		}
		samples.add(new Double(angle));
		if(samples.size() > 10) {
			samples.poll();
		}
		this.lastAngle = angle;
	}

	/**
	 * @return true if the recent rotation samples describe a sliding gesture.
	 */
	public boolean checkSliding() {
		if (samples == null) {
			return false;
		}

		Iterator iterator = samples.iterator();
		double sum = 0;
		
		while(iterator.hasNext()){
			Double ps = (Double)iterator.next();
			sum += ps.doubleValue();
		}
		
		// A last sample against the sign of the sum, or a total under 5 in size, is no fling; an
		// empty queue sums to 0 and fails too.
		if (this.lastAngle * sum < 0)
			return false;
		
		if (Math.abs(sum) < 5)
			return false;
		
		// Ten samples of 1.0 give a sum of 10 and a first-frame turn of 1.0.
		this.slideAngle = 0.10d * sum;

		return true;
	}
	
	
	@Override
	public void update(DrawContext drawContext) {
	
		double now = System.currentTimeMillis();

		double delta = lastUpdateTime == 0.0 ? 0.0 : now - lastUpdateTime;
		lastUpdateTime = now;


		double t = elapsed / 2000;
		if (t >= 1.0) {
			setRedraw(false);
			t = 1.0d;
		}
		
		// The turn falls from slideAngle to 0 at 2000 ms; BasicCamera.rotateZAxis reads the value
		// as degrees.
		double radian = this.slideAngle * Math.cos(Math.toRadians(90 * t));
		drawContext.getCurrentView().getCamera().rotateZAxis(radian);
		
		elapsed = elapsed + delta;
	}

	@Override
	public void clear(){
		lastUpdateTime = 0.0;
		elapsed = 0;
		if (samples != null) samples.clear();
	}
	
	@Override
	public void start() {
		lastUpdateTime = 0.0;
		elapsed = 0;
		setRedraw(true);
	}
}
