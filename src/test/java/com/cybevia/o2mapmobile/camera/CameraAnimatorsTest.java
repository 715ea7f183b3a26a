/*
 * Runs camera animators against a Scene camera at distance 100, updating once per loop with real
 * sleeps in between. Each test checks that the animator ends at its target pose and then stops
 * asking for redraw. Poses are compared by look-at, distance, and the view vector that ViewUtil
 * derives from the rotation.
 */
package com.cybevia.o2mapmobile.camera;

import static com.cybevia.o2mapmobile.camera.BasicCameraTest.assertVector;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cybevia.o2mapmobile.CameraAnimator;
import com.cybevia.o2mapmobile.DrawContext.ModelDrawMode;
import com.cybevia.o2mapmobile.Scene;
import com.cybevia.o2mapmobile.geometry.Angle;
import com.cybevia.o2mapmobile.geometry.Quaternion;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.view.ViewUtil;

@RunWith(RobolectricTestRunner.class)
public class CameraAnimatorsTest {
	private final Scene scene = new Scene();

	/** Updates and draws the animator once a frame until it stops asking for redraw; returns the frames. */
	private int run(CameraAnimator animator) throws InterruptedException {
		int frames = 0;
		while (animator.isRedraw() && frames < 500) {
			scene.begin();
			animator.update(scene.dc);
			scene.dc.setModelDrawMode(ModelDrawMode.DRAW_TARGET);
			animator.draw(scene.dc);
			frames++;
			Thread.sleep(15);
		}
		return frames;
	}

	private void assertPose(Vector lookAt, double distance, Quaternion rotation) {
		assertVector(lookAt.x, lookAt.y, lookAt.z, scene.camera.getLookAtPosition());
		assertEquals(distance, scene.camera.getDistance(), 1e-6);
		Vector view = ViewUtil.getViewVector(rotation);
		assertVector(view.x, view.y, view.z, scene.camera.getViewVector());
	}

	@Test
	public void zoomInReachesItsTargetAndStops() throws InterruptedException {
		ZoomInAnimator zoom = new ZoomInAnimator();
		// A factor of 0.5 applied to the starting distance of 100 gives the asserted 50.
		zoom.zoomIn(scene.camera, new Vector(20, 10, 0), 0.5);
		assertTrue(run(zoom) > 5);
		assertPose(new Vector(20, 10, 0), 50, Quaternion.IDENTITY);
		// The animator draws as well as moving the camera; at least three draw calls are expected.
		assertTrue(scene.dc.getDrawStatistics().getNumDrawCalls() >= 3);
	}

	@Test
	public void keyframesAndCurvesEndAtTheirLastPose() throws InterruptedException {
		Quaternion tilted = ViewUtil.rotateXAxis(Quaternion.IDENTITY, 30);
		BasicCameraAnimator keys = new BasicCameraAnimator();
		keys.add(0, new Vector(0, 0, 0), 100, Quaternion.IDENTITY);
		// Two keys 300 apart; the run must end on the second key's pose, tilted 30 degrees about
		// X.
		keys.add(300, new Vector(10, 0, 0), 80, tilted);
		keys.start();
		assertTrue(run(keys) > 2);
		assertPose(new Vector(10, 0, 0), 80, tilted);

		CurveMoveCameraAnimator curve = new CurveMoveCameraAnimator();
		curve.start(scene.view, 300, new Vector(12, 5, 0), 60, Quaternion.IDENTITY);
		assertTrue(run(curve) > 2);
		assertPose(new Vector(12, 5, 0), 60, Quaternion.IDENTITY);

		// out of sight, with the end heading along the travel and tilted by 20 degrees
		curve.start(scene.view, 300, new Vector(5000, 12, 0), 40, 20);
		assertTrue(run(curve) > 2);
		assertVector(5000, 12, 0, scene.camera.getLookAtPosition());
		assertEquals(20, scene.camera.getXAxisDegree(), 1e-6);

		// a shorter move after it ends at its own target, not the last one's
		curve.start(scene.view, 150, new Vector(0, 0, 0), 100, Quaternion.IDENTITY);
		run(curve);
		assertPose(new Vector(0, 0, 0), 100, Quaternion.IDENTITY);
	}

	@Test
	public void multiAnimatorRunsOneAtATime() throws InterruptedException {
		MultiCameraAnimator multi = new MultiCameraAnimator();
		// a context update before any animator is added
		scene.dc.setModelDrawMode(ModelDrawMode.UPDATE_CONTEXT);
		// Drawing in UPDATE_CONTEXT mode with no animators added must complete without error.
		multi.draw(scene.dc);
		BasicCameraAnimator first = new BasicCameraAnimator(), second = new BasicCameraAnimator();
		first.add(0, new Vector(0, 0, 0), 100, Quaternion.IDENTITY);
		first.add(200, new Vector(-50, 0, 0), 100, Quaternion.IDENTITY);
		second.add(0, new Vector(0, 0, 0), 100, Quaternion.IDENTITY);
		second.add(200, new Vector(0, 30, 0), 100, Quaternion.IDENTITY);
		multi.add(first);
		multi.add(second);
		multi.setCurrentAnimator(first);
		// Setting second replaces first as the current animator. Updates then run it until the
		// current animator becomes null, leaving the camera at second's end point, (0, 30, 0).
		multi.setCurrentAnimator(second);
		assertSame(second, multi.getCurrnetAnimator());
		for (int i = 0; i < 100 && multi.getCurrnetAnimator() != null; i++) {
			multi.update(scene.dc);
			Thread.sleep(10);
		}
		assertNull(multi.getCurrnetAnimator());
		assertVector(0, 30, 0, scene.camera.getLookAtPosition());
	}

	@Test
	public void slidingPanningAndRotationSlideThenStop() throws InterruptedException {
		SlidingPanningAnimator panning = new SlidingPanningAnimator();
		for (int i = 0; i < 6; i++)
			panning.add(400 + 10 * i * (i + 1), 240, new Vector(i * (i + 1), 0, 0));
		assertTrue(panning.checkSliding());
		SlidingRotationAnimator rotation = new SlidingRotationAnimator();
		for (int i = 0; i < 4; i++)
			rotation.add(5);
		assertTrue(rotation.checkSliding());
		panning.start();
		rotation.start();
		int frames = 0;
		// Both animators are updated together until neither asks for redraw. Afterwards the
		// look-at must have moved past x 3 and the camera must have turned more than 2 degrees.
		while ((panning.isRedraw() || rotation.isRedraw()) && frames++ < 500) {
			panning.update(scene.dc);
			rotation.update(scene.dc);
			Thread.sleep(20);
		}
		assertFalse(panning.isRedraw() || rotation.isRedraw());
		assertTrue(scene.camera.getLookAtPosition().x > 3);
		assertTrue(scene.camera.getZAxisDegree() > 2);

		SlidingRotationAnimator slow = new SlidingRotationAnimator();
		slow.add(1);
		slow.add(-1);
		// Turns of 1 then -1 are expected not to start a slide.
		assertFalse(slow.checkSliding());
	}
}
