/*
 * Animates the camera toward a chosen point and marks that point on screen while the animation
 * runs. zoomIn turns the request into 20 keyframes over 1000 ms and hands them to a
 * BasicCameraAnimator. update advances that animator and copies its redraw flag. draw places a
 * flat circle, its outline and a small sphere at the target, sized from how much of the scene is
 * visible at the current camera distance. draw relies on zoomIn having set zoomTarget first.
 */
package com.cybevia.o2mapmobile.camera;

import com.cybevia.o2mapmobile.Camera;
import com.cybevia.o2mapmobile.CameraAnimator;
import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.View;
import com.cybevia.o2mapmobile.element.Element;
import com.cybevia.o2mapmobile.element.ElementHelper;
import com.cybevia.o2mapmobile.element.Material;
import com.cybevia.o2mapmobile.element.Representation;
import com.cybevia.o2mapmobile.geometry.BasicMath;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Quaternion;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.util.Color;

public class ZoomInAnimator extends CameraAnimator {
	private BasicCameraAnimator animator = null;
	private Vector zoomTarget = null;

	private Representation circle = null;
	private Representation circleOutline = null;
	private Representation sphere = null;
	
	/**
	 * The three marker shapes are built once here and only scaled and positioned in draw.
	 */
	public ZoomInAnimator() {
		animator = new BasicCameraAnimator();
		
		Material circleMaterial = new Material();
		circleMaterial.setAmbient(new Color(255, 255, 255, 128));
		circleMaterial.setDiffuse(new Color(0, 0, 255, 128));
		circleMaterial.setSpecular(new Color(0, 0, 0, 0));
		circleMaterial.setUseLight(false);
		circleMaterial.setShininess(64);
		circleMaterial.setTransparent(true);
		circle = ElementHelper.fromCircleRepresentation(0.5, 30, false, circleMaterial);
		
		Material circleOutlineMaterial = new Material();
		circleOutlineMaterial.setAmbient(new Color(255, 255, 255, 128));
		circleOutlineMaterial.setDiffuse(new Color(255, 255, 255, 128));
		circleOutlineMaterial.setSpecular(new Color(0, 0, 0, 0));
		circleOutlineMaterial.setUseLight(false);
		circleOutlineMaterial.setShininess(64);
		circleOutlineMaterial.setTransparent(true);
		circleOutline = ElementHelper.fromCircleLineRepresentation(0.5, 30, 3.0f, false, circleOutlineMaterial);

		Material sphereMaterial = new Material();
		sphereMaterial.setAmbient(new Color(255, 255, 255, 128));
		sphereMaterial.setDiffuse(new Color(255, 0, 0, 128));
		sphereMaterial.setSpecular(new Color(0, 0, 0, 0));
		sphereMaterial.setUseLight(false);
		sphereMaterial.setShininess(64);
		sphereMaterial.setTransparent(false);
		Element temp = ElementHelper.fromSphere(0.5, 10, 10, sphereMaterial);
		// Only the sphere's representation is kept, and it is detached from its temporary element.
		sphere = temp.getRepresentation(); temp.setRepresentation(null); temp = null;
	}

	public void zoomIn(Camera camera, Vector zoomTarget, double zoomFactor) {
		this.zoomTarget = zoomTarget;

		Quaternion rotation = camera.getRotation();
		double startDistance = camera.getDistance();
		// A zoomFactor below 1 moves the camera closer; for example, 0.5 halves the distance.
		double endDistance = camera.getDistance() * zoomFactor;
		
		Vector startPosition = camera.getLookAtPosition();
		Vector endPosition = zoomTarget;
		
		double animationTime = 1000.0;
		int numFrames = 20;
		// Keyframe i has linear factor i/19, so frame 0 is at 0 ms and frame 19 at 1000 ms.
		for (int i = 0; i < numFrames; i++) {
			double factor = i / (double)(numFrames - 1);
			// Scaling by 1.3 and clamping makes the distance reach its end value at frame 15
			// (15/19 × 1.3 > 1), before the position does.
			double factor2 = factor * 1.3;
			if (factor2 > 1.0) {
				factor2 = 1.0;
			}
			
			double maxAngle = 90.0;
			// A quarter sine wave eases out. For i = 10, factor 0.526 gives positionFactor
			// sin(47.4°) ≈ 0.736, and factor2 0.684 gives sin(61.6°) ≈ 0.880.
			double positionFactor = Math.sin(Math.toRadians(maxAngle) * factor);
			factor2 = Math.sin(Math.toRadians(maxAngle) * factor2);
			
			Vector position = Vector.getInterpolatedPoint(positionFactor, startPosition, endPosition);
			// The rotation stays fixed for every keyframe; only the look-at point and the distance
			// change.
			double distance = BasicMath.mix(factor2, startDistance, endDistance);
			
			// Keyframe time follows the linear factor, position and distance the eased ones
			animator.add(factor * animationTime, position, distance, rotation);
		}
		animator.start();
		
		// Requests a redraw so the first frame of the new animation is drawn.
		setRedraw(true);
	}

	@Override
	public void update(DrawContext context) {
		animator.update(context);

		setRedraw(animator.isRedraw());
	}

	@Override
	public void draw(DrawContext context) {
		// In this mode the representations only drop their GL state so it can be rebuilt; nothing
		// is drawn.
		if (context.getModelDrawMode() == DrawContext.ModelDrawMode.UPDATE_CONTEXT) {
			if (circle != null) { }
			circle.resetContext();
			if (circleOutline != null) { }
			circleOutline.resetContext();
			if (sphere != null) { }
			sphere.resetContext();
			return;
		}
		
		// The matrices are saved here so they can be restored for whatever draws after the marker.
		View view = context.getCurrentView();
		
		Matrix modelMatrix = context.getCurrentModelMatrix();
		Matrix cameraMatrix = context.getCurrentCameraMatrix();
		Matrix perspectiveMatrix = context.getCurrentPerspectiveMatrix();
		
		double depthAspect = (double)view.getViewportHeight() / (double)view.getViewportWidth();
		
		// Visible width and height at the look-at plane. With distance 110, near 10, a 60° field
		// of view and a 800×1200 viewport, width = 100·tan 30°·2 ≈ 115.5 and height = 100·tan
		// 45°·2 = 200.
		double width = (view.getCamera().getDistance() - view.getNear()) * Math.tan(Math.toRadians(view.getFieldOfView().getDegrees() * 0.5)) * 2.0;
		double height = (view.getCamera().getDistance() - view.getNear()) * Math.tan(Math.toRadians(view.getFieldOfView().getDegrees() * depthAspect * 0.5)) * 2.0;
		
		// Half the smaller extent, 57.7 in the example, so the marker keeps the same on-screen
		// size at any zoom.
		double diameter = Math.min(width, height) * 0.5;
		
		// A zero Z scale flattens the circle onto the target plane.
		Matrix scaleMatrix = Matrix.fromScale(diameter * 0.5, diameter * 0.5, 0.0);
		Matrix translationMatrix = Matrix.fromTranslation(zoomTarget.getX(), zoomTarget.getY(), zoomTarget.getZ());
		context.setCurrentModelMatrix(translationMatrix.multiply(scaleMatrix));
		circle.draw(context);
		circleOutline.draw(context);
		
		// The sphere uses a tenth of the circle's scale: 2.89 against 28.9 in the example.
		scaleMatrix = Matrix.fromScale(diameter * 0.05, diameter * 0.05, diameter * 0.05);
		translationMatrix = Matrix.fromTranslation(zoomTarget.getX(), zoomTarget.getY(), zoomTarget.getZ());
		context.setCurrentModelMatrix(translationMatrix.multiply(scaleMatrix));
		sphere.draw(context);
		
		context.setCurrentModelMatrix(modelMatrix);
		context.setCurrentCameraMatrix(cameraMatrix);
		context.setCurrentPerspectiveMatrix(perspectiveMatrix);
	}
	
	@Override
	public void clear() {
		animator.clear();
	}
}
