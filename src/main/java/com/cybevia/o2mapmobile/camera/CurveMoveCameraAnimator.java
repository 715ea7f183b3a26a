/*
 * Flies the camera from its current look-at point to a target along a raised Catmull-Rom curve,
 * sampled into 20 keyframes of an inner BasicCameraAnimator. The degree overload builds an end
 * rotation that faces the flat travel direction and then calls the quaternion overload. Rotation
 * is blended in thirds: turn toward the travel direction, hold it or aim at the target, then blend
 * into the end rotation. update forwards to the inner animator and calls finish once when it
 * stops.
 */
package com.cybevia.o2mapmobile.camera;

import com.cybevia.o2mapmobile.Camera;
import com.cybevia.o2mapmobile.CameraAnimator;
import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.View;
import com.cybevia.o2mapmobile.geometry.Angle;
import com.cybevia.o2mapmobile.geometry.CatmullRomCurve;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Quaternion;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.view.ViewUtil;

/**
 * <code>CurveMoveCameraAnimator</code>
 */
public class CurveMoveCameraAnimator extends CameraAnimator {
	/**
	 * Timing and interpolation are handed to this inner animator, which is reused, cleared, by later
	 * starts.
	 */
	private BasicCameraAnimator animator = null;
	private int sampleCount = 20;
	/**
	 * Lift of the curve as a fraction of the straight distance; 0 puts every control point on the
	 * straight line.
	 */
	private float controlDistanceRatio = 0.5f;
	private boolean finished = false;

	public CurveMoveCameraAnimator() {

	}

	/**
	 * @return controlDistanceRatio
	 */
	public float getControlDistanceRatio() {
		return controlDistanceRatio;
	}

	public void setControlDistanceRatio(float controlDistanceRatio) {
		this.controlDistanceRatio = controlDistanceRatio;
	}

	@Override
	public void update(DrawContext drawContext) {

		if (this.animator != null) {
			this.animator.update(drawContext);
		} 
		
		// finished keeps finish from running again on later frames; start resets it.
		if(!this.finished && this.animator != null) {
			if (!this.animator.isRedraw()){
				this.finished = true;
			    this.finish(drawContext.getCurrentView().getCamera());
			}
		}
	}
	
	@Override
	public boolean isRedraw() {
		if (this.animator == null)
			return false;	
		
		return this.animator.isRedraw();
	}
	
	
	public void start(View oldView, double duration, Vector endPosition, double endDistance, double degree) {
		Vector dir = endPosition.subtract3(oldView.getCamera().getLookAtPosition()).normalize3();
		// The end rotation maps +Y onto the flattened travel direction, and ViewUtil.rotateXAxis
		// then applies degree to it.
		start(oldView,
				duration,
				endPosition,
				endDistance,
				ViewUtil.rotateXAxis(Quaternion.fromVectorToVector(new Vector(0, 1, 0), new Vector(dir.getX(),
						dir.getY(), 0).normalize3())
						, degree));
	}
		
	public void start(View oldView, double duration, Vector endPosition, double endDistance,
			Quaternion endRotation) {
		this.finished = false;
		Camera oldCamera = oldView.getCamera();
		
		Vector oldPosition = oldCamera.getLookAtPosition();
		double oldDistance = oldCamera.getDistance();
		Quaternion oldRotation = oldCamera.getRotation();
		
		Vector newPosition = endPosition;
		double newDistance = endDistance;

		// side is horizontal and perpendicular to dir; turning dir 90 degrees about it gives the
		// lift direction, perpendicular to the path in its vertical plane.
		Vector dir = endPosition.subtract3(oldPosition).normalize3();
		Vector side = dir.cross3(new Vector(0, 0, 1)).normalize3();
		Vector up = Matrix.fromQuaternion(Quaternion.fromAxisAngle(Angle.fromDegrees(90), side)).transform3(dir)
				.normalize3();

		Vector p1 = Vector.getInterpolatedPoint(0.33, oldPosition, newPosition);
		Vector p2 = Vector.getInterpolatedPoint(0.66, oldPosition, newPosition);
		double len = newPosition.distanceTo3(oldPosition);

		// Control points sit above the straight line at 33% and 66%; a 100-unit move with ratio
		// 0.5 lifts them by 50 units.
		Vector c1 = p1.add3(up.multiply3(len * this.controlDistanceRatio));
		Vector c2 = p2.add3(up.multiply3(len * this.controlDistanceRatio));
		
		
		
		CatmullRomCurve curve = new CatmullRomCurve();
		
		curve.addControlPoint(oldPosition);
		curve.addControlPoint(c1);
		curve.addControlPoint(c2);
		curve.addControlPoint(newPosition);
		
		if(this.animator == null) {
			this.animator = new BasicCameraAnimator();
		}
		// A new move replaces the keyframes of the last one.
		this.animator.clear();

		// Target is visible: turn toward the travel direction, then into the end rotation.
		if(oldView.getFrustumInModelCoordinates().contains(newPosition)){
			// The old view direction is flattened onto XY; when that has zero length, as when
			// looking straight down, the flat part of the up vector is used instead.
			Vector oldViewVector = ViewUtil.getViewVector(oldRotation);
			Vector right = new Vector(oldViewVector.getX(), oldViewVector.getY(), 0).normalize3();
			if(right.getLength3() == 0) {
				Vector vv = ViewUtil.getUpVector(oldRotation);
				right = new Vector(vv.getX(), vv.getY(), 0).normalize3();
			}
			Quaternion vtov = Quaternion.fromVectorToVector(right, dir);
			Quaternion targetRotation = vtov.multiply(oldRotation);
			
			
			int samples = this.sampleCount;
			for(int i=0; i<samples; i++) {
				// With 20 samples t steps by 1/19 from 0 to exactly 1, so the last key lands at
				// duration and sets the inner animator's length.
				double t = (double)i/(samples-1);
				Vector p = curve.getInterpolatedPoint(t);
				double d = oldDistance*(1-t) + newDistance*t;
				
				Quaternion q = null;
				
				// Rotation in thirds: slerp to the turned rotation by t = 0.33, hold it until
				// 0.66, then slerp to endRotation by t = 1.
				if(t < 0.33) {
					q = Quaternion.slerp(t/0.33, oldRotation, targetRotation);
				}else if(t < 0.66){
					q = targetRotation;
				}else{
					q = Quaternion.slerp((t - 0.66)/(1 - 0.66), targetRotation, endRotation);
				}
				
				this.animator.add(t*duration, p, d, q);
			}
		}else{
			// Target is not visible: on the middle part, look at the target from the current eye.
			Quaternion targetRotation = Quaternion.fromVectorToVector(new Vector(0,1,0), 
					new Vector(dir.getX(), dir.getY(), 0).normalize3());	
			
			int samples = this.sampleCount;
			Quaternion before = null;
			for(int i=0; i<samples; i++) {
				double t = (double)i/(samples-1);
				Vector p = curve.getInterpolatedPoint(t);
				double d = oldDistance*(1-t) + newDistance*t;
				
				Quaternion q = null;
				
				if(t < 0.33) {
					q = Quaternion.slerp(t/0.33, oldRotation, targetRotation);
				}else if(t < 0.66){

					// Aims from the eye of this curve point at the target: q turns local +Z toward
					// the eye, so the view vector points at newPosition, and placing the look-at
					// one unit ahead with distance 1 keeps the eye at that point.
					Vector eye = ViewUtil.getEye(p, d, targetRotation);
					Vector viewv = eye.subtract3(newPosition).normalize3();
					Quaternion vtov = Quaternion.fromVectorToVector(new Vector(0,0,1), viewv);
					q = vtov.multiply(targetRotation);
					p = eye.add3(ViewUtil.getViewVector(q));
					d = 1;
					
				}else{
					// before holds the previous sample's rotation, so the last third blends from
					// the last aimed rotation; with 20 samples that is the one at t = 12/19.
					q = Quaternion.slerp((t - 0.66)/(1 - 0.66), before, endRotation);
				}
				
				before = q;
				
				this.animator.add(t*duration, p, d, q);
			}
		}
		this.animator.start();
	}
}
