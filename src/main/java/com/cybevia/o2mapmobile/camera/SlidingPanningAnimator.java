/*
 * Turns the last drag samples into a decaying pan of the camera's look-at point. add records
 * screen and model positions, checkSliding decides whether the drag was a fling and sets the slide
 * vector, and after start each update shifts the look-at by a shrinking part of that vector over 2
 * seconds, clamped to an optional box. clear drops the samples and the slide vector, so update
 * does nothing until checkSliding succeeds again.
 */
package com.cybevia.o2mapmobile.camera;

import com.cybevia.o2mapmobile.CameraAnimator;
import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.geometry.Angle;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * <code>SlidingPanningAnimator</code>
 */
public class SlidingPanningAnimator extends CameraAnimator {

	Queue samples = null;
	private double lastUpdateTime = 0;
	private double elapsed = 0; 
	private double lastSampleTime = 0;
	private Vector slideVector = null;
	private AxisAlignedBox limitBoundary = null;
	
	public SlidingPanningAnimator() {

	}

	private int pixelDistance(float x1, float y1, float x2, float y2) {
		// Each difference is truncated to int before squaring and the root is truncated as well:
		// (3.9, 0) against (0, 0) gives 3.
		int dx = (int)(x1 - x2);
		int dy = (int)(y1 - y2);
		return (int)Math.sqrt(dx*dx + dy*dy);
	}

	/**
	 * Records a drag sample; only the last 10 are kept.
	 */
	public void add(float sx, float sy, Vector modelPos) {
		if (samples == null) {
			samples = new LinkedList();
		}
		samples.add(new PanSample(this, sx, sy, modelPos));
		
		if(samples.size() > 10) {
			samples.poll();
		}
		this.lastSampleTime = System.currentTimeMillis();
	}

	public AxisAlignedBox getLimitBoundary() {
		return limitBoundary;
	}

	public void setLimitBoundary(AxisAlignedBox limitBoundary) {
		this.limitBoundary = limitBoundary;
	}

	@Override
	public void start() {
		this.elapsed = 0;
		lastUpdateTime = 0.0;
		setRedraw(true);
	}
	
	/**
	 * Clear
	 */
	@Override
	public void clear(){
		this.elapsed = 0;
		lastUpdateTime = 0.0;
		if (samples != null) samples.clear();
		slideVector = null;
	}
	
	/**
	 * @return true if the recent samples describe a sliding gesture; the slide vector is then set.
	 */
	public boolean checkSliding() {
		if (samples == null || samples.size() < 4) {
			return false;
		}
		
		double now = System.currentTimeMillis();
		
		System.out.printf("sliding time %f count %d\n", now - this.lastSampleTime, samples.size());
		
		// A drag whose last sample is more than a second old counts as a stop, not a fling.
		if (now - this.lastSampleTime > 1000) {return false;};
		
		
		Iterator iterator = samples.iterator();
		PanSample before = null;
		int count = 0;
		boolean incremental = true;
		double distance = 0;
		double firstDelta = 0.0;
		double sumDelta = 0.0;
		// The drag must not slow down between the inner samples.
		while(iterator.hasNext()){
			PanSample ps = (PanSample)iterator.next();

			// Only gaps ending before the last sample count, each compared with the first gap:
			// gaps of 10, 8 and 9 sum to (8-10)+(9-10) = -3, so the drag is rejected.
			if (count != 0 && count != samples.size() - 1) {
				distance = this.pixelDistance(ps.screenPoint.x, ps.screenPoint.y, before.screenPoint.x,
						before.screenPoint.y);

				if (count == 1)
					firstDelta = distance;

				if (count != 1) {
					sumDelta += (distance - firstDelta);
				}
			}
			count++;
			before = ps;
		}
		
		
		if (sumDelta < 0)
			incremental = false;

		if (!incremental) {
			return false;
		}
		

		Vector vector = new Vector(0,0,0);
		before = null;
		count = 0;
		
		Iterator iter = this.samples.iterator();
		
		while(iter.hasNext()){
			PanSample ps = (PanSample)iter.next();
			if(count != 0) {
				Vector delta = ps.position.subtract3(before.position);
				// Unit steps are summed, so each step weighs the same in the direction whatever
				// its length.
				vector = vector.add3(delta.normalize3());
			}
			before = ps;
			count++;
		}
		vector = vector.normalize3();
		
		iter = this.samples.iterator();
		double length = 0;
		
		count = 0;
		PanSample prev = null;
		while(iter.hasNext()){
			PanSample ps = (PanSample)iter.next();
			if(count != 0) {
				Vector v = ps.position.subtract3(prev.position);
				// Travel projected on that direction: nine steps of 2 units along it give length
				// 18 and a slide vector of 1.8 units.
				double l = vector.dot3(v);
				length+=l;
			}
			prev = ps;
			count++;
		}
		
		this.slideVector = vector.multiply3(length*0.1);
		
		return incremental;
	}
	
	
	/**
	 * Move after sliding Action.
	 */
	@Override
	public void update(DrawContext drawContext) {
		if (this.slideVector == null) return;

		double now = System.currentTimeMillis();

		// The first frame after start has delta 0 but still shifts the look-at by the full slide
		// vector.
		double delta = lastUpdateTime == 0.0 ? 0.0 : now - lastUpdateTime;

		double t = elapsed / 2000;
		if (t >= 1.0) {
			t = 1.0;
			setRedraw(false);
		}
		// The added part falls from the whole slide vector at t = 0 to zero at 2000 ms; it is
		// added per call, so the total travel grows with the number of updates in that time.
		Vector v = this.slideVector.multiply3(Math.cos(Angle.fromDegrees(90 * t).getRadians())).add3(
				drawContext.getCurrentView().getCamera().getLookAtPosition());

		// Only x and y are held inside the box; z is kept as computed.
		if(this.getLimitBoundary() != null) {
			double x = v.x;
			double y = v.y;
			
			if(x < this.getLimitBoundary().minX) x = this.getLimitBoundary().minX;
			if(x > this.getLimitBoundary().maxX) x = this.getLimitBoundary().maxX;
			if(y < this.getLimitBoundary().minY) y = this.getLimitBoundary().minY;
			if(y > this.getLimitBoundary().maxY) y = this.getLimitBoundary().maxY;
			
			v = new Vector(x,y,v.z);
		}
		
		drawContext.getCurrentView().getCamera().setLookAtPosition(v);
		this.lastUpdateTime = now;
		elapsed = elapsed + delta;

	}

}
