/*
 * Drives OrbitInputHandler with scripted touches through Touch over a flat ground disc and checks
 * the Scene's camera. setUp builds a new scene, ground, handler and Touch for each test, and
 * groundUnder finds the ground point under a screen position by intersecting the view ray with z =
 * 0. frames() imitates the map loop: it begins the scene, lets the handler update its animations,
 * then draws in DRAW_TARGET mode, for as long as the handler asks for a redraw. The tests cover
 * dragging, the pan and tilt strips with their overlay, pinches, double-tap zoom, sliding pans,
 * flings and a boundary on the look-at.
 */
package com.cybevia.o2mapmobile.inputhandler;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static com.cybevia.o2mapmobile.camera.BasicCameraTest.assertVector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cybevia.o2mapmobile.DrawContext.ModelDrawMode;
import com.cybevia.o2mapmobile.Scene;
import com.cybevia.o2mapmobile.Touch;
import com.cybevia.o2mapmobile.element.ElementHelper;
import com.cybevia.o2mapmobile.element.Material;
import com.cybevia.o2mapmobile.geometry.Plane;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.model.SandboxModel;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;

@RunWith(RobolectricTestRunner.class)
public class OrbitInputHandlerTest {
	private Scene scene;
	private SandboxModel ground;
	private OrbitInputHandler orbit;
	private Touch touch;

	/**
	 * Public so the multi-handler test can use the same ground.
	 */
	public static SandboxModel ground() {
		SandboxModel ground = new SandboxModel("ground");
		ground.addElement("disc", ElementHelper.fromCircle(1000, 37, false, new Material()));
		return ground;
	}

	@Before
	public void setUp() {
		scene = new Scene();
		ground = ground();
		orbit = new OrbitInputHandler();
		orbit.addModel(ground);
		touch = new Touch(orbit, scene, ground);
	}

	private Vector groundUnder(float x, float y) {
		return new Plane(0, 0, 1, 0).intersect(scene.view.getRayFromScreenCoord((int) x, (int) y));
	}

	/** Frames as the map runs them: animators update, then the handler draws. */
	private int frames(int count) throws InterruptedException {
		int drawn = 0;
		// Stops once the handler no longer wants a redraw, so the count tells how many frames an
		// animation ran.
		for (int i = 0; i < count && orbit.isRedraw(); i++, drawn++) {
			scene.begin();
			orbit.onUpdate(scene.dc);
			scene.dc.setModelDrawMode(ModelDrawMode.DRAW_TARGET);
			orbit.draw(scene.dc);
			// The 40 ms pause lets time-based animation advance between frames.
			Thread.sleep(40);
		}
		return drawn;
	}

	@Test
	public void dragMovesTheGroundWithTheFinger() {
		Vector grabbed = groundUnder(400, 200);
		touch.drag(0, 400, 200, 450, 220, 520, 260);
		// The ground point first under the finger must still lie under it where the drag ends.
		assertEquals(0, groundUnder(520, 260).distanceTo3(grabbed), 1e-6);
		assertTrue(scene.camera.getLookAtPosition().x < 0);
		assertEquals(0, scene.camera.getZAxisDegree(), 1e-9);
	}

	@Test
	public void bottomStripPansAndRightStripTiltsWithOverlay() {
		touch.drag(0, 300, 460, 400, 460);
		assertTrue(scene.camera.getLookAtPosition().x < 0);

		touch.send(ACTION_DOWN, 0, 10000, 780, 100);
		touch.send(ACTION_MOVE, 0, 10500, 780, 148);
		// A 48-pixel drag down the right strip tilts the camera by 9 degrees.
		assertEquals(9, scene.camera.getXAxisDegree(), 1e-6);
		scene.begin();
		orbit.draw(scene.dc);
		// the pivot's disc, outline and sphere, then the strip and its inset
		assertEquals(5, scene.dc.getDrawStatistics().getNumDrawCalls());
		touch.send(ACTION_UP, 0, 13000, 780, 148);
		scene.begin();
		orbit.draw(scene.dc);
		// Once the finger lifts, the overlay draws nothing.
		assertEquals(0, scene.dc.getDrawStatistics().getNumDrawCalls());
	}

	@Test
	public void twoFingersZoomAndTurn() {
		touch.send(ACTION_DOWN, 0, 0, 350, 240);
		touch.send(ACTION_POINTER_DOWN, 1, 500, 350, 240, 450, 240);
		touch.send(ACTION_MOVE, 0, 1000, 300, 240, 500, 240);
		// Spreading the fingers from 100 to 200 pixels apart brings the camera from 100 to 75.
		assertEquals(75, scene.camera.getDistance(), 1e-6);
		touch.send(ACTION_MOVE, 0, 1500, 400, 140, 400, 340);
		// Turning the finger line from horizontal to vertical at the same 200-pixel spread turns
		// the camera 90 degrees and keeps the distance.
		assertEquals(90, scene.camera.getZAxisDegree(), 1e-6);
		assertEquals(75, scene.camera.getDistance(), 1e-6);
		touch.send(ACTION_POINTER_UP, 1, 4000, 400, 140, 400, 340);
		touch.send(ACTION_UP, 0, 4500, 400, 140);
		// Lifting the fingers adds no further turn.
		assertEquals(90, scene.camera.getZAxisDegree(), 1e-6);
	}

	@Test
	public void pinchesThatRoundingOrTheModelEdgeCouldSpoil() {
		// a diagonal pinch whose direction dot comes out just past 1
		touch.send(ACTION_DOWN, 0, 0, 388, 210);
		touch.send(ACTION_POINTER_DOWN, 1, 500, 388, 210, 412, 270);
		touch.send(ACTION_MOVE, 0, 1000, 384, 200, 416, 280);
		assertFalse(Double.isNaN(scene.camera.getPosition().x + scene.camera.getZAxisDegree()));
		touch.send(ACTION_POINTER_UP, 1, 4000, 384, 200, 416, 280);
		touch.send(ACTION_UP, 0, 4500, 384, 200);

		// a pinch begun off the ground's edge, its centre then moving over the ground
		scene.camera.setLookAtPosition(new Vector(1020, 0, 0));
		// The view is updated before the touches, so screen rays use the moved camera.
		scene.view.applyTransform(scene.dc);
		touch.send(ACTION_DOWN, 0, 10000, 550, 240);
		touch.send(ACTION_POINTER_DOWN, 1, 10500, 550, 240, 650, 240);
		touch.send(ACTION_MOVE, 0, 11000, 50, 240, 150, 240);
		// The look-at must stay where it was.
		assertVector(1020, 0, 0, scene.camera.getLookAtPosition());
		touch.send(ACTION_POINTER_UP, 1, 12000, 50, 240, 150, 240);
		touch.send(ACTION_UP, 0, 12500, 50, 240);

		// fingers spread wider than half the screen keep the camera in front of the ground
		scene.camera.setLookAtPosition(new Vector(0, 0, 0));
		scene.view.applyTransform(scene.dc);
		touch.send(ACTION_DOWN, 0, 20000, 350, 240);
		touch.send(ACTION_POINTER_DOWN, 1, 20500, 350, 240, 450, 240);
		touch.send(ACTION_MOVE, 0, 21000, 50, 240, 750, 240);
		assertTrue(scene.camera.getDistance() > 0);
	}

	@Test
	public void dragBegunOnARaisedObjectKeepsTheEyeHeight() {
		ground.addElement("ball", ElementHelper.fromSphere(20, 16, 16, new Material()));
		touch.drag(0, 400, 240, 450, 240);
		// The eye stays at height 100, while the look-at rises to the ball's top at z 20 where the
		// drag began.
		assertEquals(100, scene.camera.getPosition().z, 1e-6);
		assertEquals(20, scene.camera.getLookAtPosition().z, 1e-6);
	}

	@Test
	public void doubleTapZoomsTowardTheTappedPointOverFrames() throws InterruptedException {
		// Taken before the camera moves, so it is the ground point the tap hits.
		Vector target = groundUnder(600, 240);
		touch.tap(0, 600, 240);
		touch.tap(150, 600, 240);
		assertTrue(orbit.isRedraw());
		// More than three frames show the zoom is animated, and it ends within 200.
		assertTrue(frames(200) > 3);
		assertFalse(orbit.isRedraw());
		assertEquals(0, scene.camera.getLookAtPosition().distanceTo3(target), 1e-6);
		// The zoom ends centred on the tapped point at half the starting distance of 100.
		assertEquals(50, scene.camera.getDistance(), 1e-6);
	}

	@Test
	public void slidingPanGlidesAfterAQuickDrag() throws InterruptedException {
		orbit.setSlidingPanning(true);
		touch.send(ACTION_DOWN, 0, 0, 400, 240);
		float x = 400;
		for (int i = 0; i < 6; i++)
			touch.send(ACTION_MOVE, 0, 500 * (i + 1), x += 10 + 2 * i, 240);
		touch.send(ACTION_UP, 0, 5000, x, 240);
		double released = scene.camera.getLookAtPosition().x;
		// All five frames are drawn, so the glide is still running.
		assertTrue(frames(5) == 5);
		assertTrue(scene.camera.getLookAtPosition().x < released);
		assertEquals(0, scene.camera.getZAxisDegree(), 1e-9);
	}

	@Test
	public void flingTurnsTheCamera() {
		touch.send(ACTION_DOWN, 0, 0, 400, 240);
		touch.send(ACTION_MOVE, 0, 20, 450, 240);
		touch.send(ACTION_MOVE, 0, 40, 500, 240);
		touch.send(ACTION_UP, 0, 50, 500, 240);
		// 100 pixels in 40 time units and then a release give a fling that turns the camera 22.5
		// degrees.
		assertEquals(22.5, scene.camera.getZAxisDegree(), 1e-6);

		// a quick two-finger pan is no fling
		scene.camera.initZAxis();
		touch.send(ACTION_DOWN, 0, 1000, 350, 240);
		touch.send(ACTION_POINTER_DOWN, 1, 1005, 350, 240, 450, 240);
		touch.send(ACTION_MOVE, 0, 1020, 400, 240, 500, 240);
		touch.send(ACTION_MOVE, 0, 1040, 450, 240, 550, 240);
		touch.send(ACTION_POINTER_UP, 1, 1045, 450, 240, 550, 240);
		touch.send(ACTION_UP, 0, 1050, 450, 240);
		// An unchanged right vector shows the camera did not turn.
		assertVector(1, 0, 0, scene.camera.getRightVector());
	}

	@Test
	public void limitBoundaryClampsTheLookAt() {
		orbit.setLimitBoundary(new AxisAlignedBox(-10, 10, -10, 10, -10, 10));
		touch.drag(0, 400, 240, 700, 240, 790, 470);
		// The drag would carry the look-at past the ±10 box, so x and y stop on its faces.
		assertEquals(-10, scene.camera.getLookAtPosition().x, 1e-9);
		assertEquals(10, scene.camera.getLookAtPosition().y, 1e-9);
	}
}
