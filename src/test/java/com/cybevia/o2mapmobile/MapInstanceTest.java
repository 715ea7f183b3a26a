/*
 * Drives an O2MapInstance through MapScreen, which calls the renderer callbacks itself and returns
 * each frame's draw calls with their uniforms. The tests add models to the map's composite model
 * and send touches to the surface. Results are read from the recorded uniform arrays, the map's
 * statistics and its camera. Matrices are read column-major, so indices 12 and 13 hold the x and y
 * translation and atan2(m[1], m[0]) gives the turn about Z.
 */
package com.cybevia.o2mapmobile;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.cybevia.o2mapmobile.element.ElementHelper;
import com.cybevia.o2mapmobile.element.Material;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.inputhandler.MultiInputHandler;
import com.cybevia.o2mapmobile.inputhandler.OrbitInputHandler;
import com.cybevia.o2mapmobile.model.CompositeModel;
import com.cybevia.o2mapmobile.model.SandboxModel;
import com.cybevia.o2mapmobile.screenspacemodel.ScreenSpaceCompass;
import com.cybevia.o2mapmobile.screenspacemodel.ScreenSpaceElement;
import com.cybevia.o2mapmobile.screenspacemodel.ScreenSpaceIndexMap;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;

@RunWith(RobolectricTestRunner.class)
public class MapInstanceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * JUnit creates a new instance for each test, so every test gets a fresh screen that is
	 * already sized 800x480.
	 */
	private final MapScreen screen = new MapScreen(RuntimeEnvironment.getApplication());

	private SandboxModel addGround() {
		SandboxModel ground = new SandboxModel("ground");
		Material lit = new Material();
		lit.setUseLight(true);
		// A lit disc of radius 1000; passing 37 gives the 36 triangles the first test asserts.
		ground.addElement("disc", ElementHelper.fromCircle(1000, 37, false, lit));
		((CompositeModel) screen.map.getModel()).addModel(ground);
		return ground;
	}

	@Test
	public void framesDrawTheModelAndFollowTouches() throws Exception {
		addGround();
		List<Map<String, float[]>> draws = screen.frame();
		assertEquals(1, draws.size());
		assertEquals(1, screen.map.getStatistics().getNumDrawCalls());
		assertEquals(36, screen.map.getStatistics().getNumTriangles());
		float[] before = draws.get(0).get("uMVPMatrix");

		// A one-finger drag of 100 pixels to the right, with the move at 1000 and the up at 4000.
		// The camera's look-at is expected to end at negative x, opposite to the finger.
		screen.touch(ACTION_DOWN, 0, 400, 240);
		screen.touch(ACTION_MOVE, 1000, 500, 240);
		screen.touch(ACTION_UP, 4000, 500, 240);
		Vector lookAt = screen.map.getView().getCamera().getLookAtPosition();
		assertTrue(lookAt.x < 0);
		float[] after = screen.frame().get(0).get("uMVPMatrix");
		// the ground's origin moves right on the screen with the finger
		assertTrue(after[12] > before[12]);

		// Two taps 100 ms apart at one point form a double tap. Frames are then drawn while the
		// handler asks for redraw, capped at 300. The asserts expect this to take more than three
		// frames and to leave the camera at distance 50.
		screen.touch(ACTION_DOWN, 10000, 600, 240);
		screen.touch(ACTION_UP, 10050, 600, 240);
		screen.touch(ACTION_DOWN, 10150, 600, 240);
		screen.touch(ACTION_UP, 10200, 600, 240);
		InputHandler handler = screen.map.getInputHandler();
		int frames = 0;
		while (handler.isRedraw() && frames++ < 300) {
			screen.frame();
			Thread.sleep(20);
		}
		assertTrue(frames > 3);
		assertFalse(handler.isRedraw());
		assertEquals(50, screen.map.getView().getCamera().getDistance(), 1e-6);
		assertTrue(((MultiInputHandler) handler).getCurrentInputHandler() instanceof OrbitInputHandler);

		// cleared and given a small model, the map's extent is that model's
		CompositeModel map = (CompositeModel) screen.map.getModel();
		// After the clear only the small model is in the map, so the composite's extent radius
		// must match the small model's and not the 1000-radius disc's.
		map.clear();
		SandboxModel small = new SandboxModel("small");
		small.addElement("dot", ElementHelper.fromCircle(1, 5, false, new Material()));
		map.addModel(small);
		assertEquals(small.getExtentHelper().getExtent().getRadius(), map.getExtentHelper().getExtent().getRadius(), 1e-9);
	}

	@Test
	public void lightingSwitchesTheLightsOnTheShader() {
		addGround();
		// Before lighting is switched on, the ground is drawn with uUseLight 0 even though its
		// material uses light.
		assertEquals(0, screen.frame().get(0).get("uUseLight")[0], 0);
		screen.map.setUseLighting(true);
		Map<String, float[]> lit = screen.frame().get(0);
		assertEquals(1, lit.get("uUseLight")[0], 0);
		assertEquals(1, lit.get("uLightNum")[0], 0);
		assertEquals(1, lit.get("uLight[0].direction")[1], 1e-6);
	}

	@Test
	public void drawListenerHearsTheFirstFrameOnceAndEveryFrame() {
		final int[] heard = new int[2];
		// getFrameDrawFlag returns true, so onFrameDraw is expected on each of the three frames
		// and onFirstDraw only once.
		screen.map.setDrawListener(new DrawListener() {
			public boolean getFrameDrawFlag() {
				return true;
			}

			public void onFirstDraw() {
				heard[0]++;
			}

			public void onFrameDraw() {
				heard[1]++;
			}
		});
		screen.frame();
		screen.frame();
		screen.frame();
		assertEquals(1, heard[0]);
		assertEquals(3, heard[1]);
	}

	/** Rotation of the needle's model matrix about Z, in degrees. */
	private static double turn(Map<String, float[]> draw) {
		float[] m = draw.get("uMVMatrix");
		return Math.toDegrees(Math.atan2(m[1], m[0]));
	}

	@Test
	public void screenSpaceOverlaysFollowTheCameraAndTheViewport() throws Exception {
		// A 128x128 PNG for the compass, docked 10 pixels in from the right and top edges.
		String png = MapScreen.image(tmp.newFile("compass.png"), "png", 128, 128).getPath();
		ScreenSpaceCompass compass = new ScreenSpaceCompass(png);
		compass.setDock(ScreenSpaceElement.RIGHT_TOP, 10, 10);
		screen.map.getScreenSpaceModel().add("compass", compass);
		List<Map<String, float[]>> draws = screen.frame();
		assertEquals(2, draws.size());
		assertEquals(0, turn(draws.get(1)), 1e-6);
		// The expected left and bottom edges are the viewport width and height minus fixed
		// amounts, so after a resize they shift by exactly the size change.
		assertEquals(800 - (55 * 3 + 10), compass.getLEftX());
		assertEquals(480 - (54 * 3 + 10), compass.getBottomY());

		screen.map.getView().getCamera().rotateZAxis(90);
		// Turning the camera 90 degrees about Z turns the needle by -90 degrees, the opposite way.
		assertEquals(-90, turn(screen.frame().get(1)), 1e-4);
		// with alpha sorting on, the compass's transparent parts are drawn after the overlays
		Field dc = O2MapInstance.class.getDeclaredField("drawContext");
		dc.setAccessible(true);
		((DrawContext) dc.get(screen.map)).setUseAlphaSort(true);
		assertEquals(2, screen.frame().size());
		((DrawContext) dc.get(screen.map)).setUseAlphaSort(false);
		// The surface becomes 1000x600; the next frame re-docks the compass, moving its left edge
		// by 200 and its bottom by 120.
		screen.map.onSurfaceChanged(null, 1000, 600);
		screen.frame();
		assertEquals(1000 - (55 * 3 + 10), compass.getLEftX());
		assertEquals(600 - (54 * 3 + 10), compass.getBottomY());
		screen.map.getScreenSpaceModel().remove("compass");

		// An index map made from a 200x100 image, covering model bounds x 0..1000 and y 0..500.
		ScreenSpaceIndexMap index = new ScreenSpaceIndexMap(
				MapScreen.image(tmp.newFile("index.png"), "png", 200, 100).getPath(),
				new AxisAlignedBox(0, 1000, 0, 500, 0, 0));
		screen.map.getScreenSpaceModel().add("index", index);
		Map<String, float[]> inside = last(screen.frame());
		screen.map.getView().getCamera().setLookAtPosition(new Vector(500, 250, 0));
		Map<String, float[]> moved = last(screen.frame());
		// The expected shifts of 100 and 50 are 500/1000 of the 200-pixel width and 250/500 of the
		// 100-pixel height.
		assertEquals(100, moved.get("uMVMatrix")[12] - inside.get("uMVMatrix")[12], 1e-3);
		assertEquals(50, moved.get("uMVMatrix")[13] - inside.get("uMVMatrix")[13], 1e-3);
		// The last draw is green while the look-at is inside the bounds and red once the look-at
		// moves to x 5000, outside them.
		assertArrayEquals(new float[] { 0, 1, 0, 1 }, moved.get("uColor"), 1e-6f);
		screen.map.getView().getCamera().setLookAtPosition(new Vector(5000, 250, 0));
		assertArrayEquals(new float[] { 1, 0, 0, 1 }, last(screen.frame()).get("uColor"), 1e-6f);
		screen.map.getScreenSpaceModel().remove("index");

		// an image of another aspect than its bounds: the cross moves by the image's own scales
		screen.map.getScreenSpaceModel().add("wide", new ScreenSpaceIndexMap(
				MapScreen.image(tmp.newFile("wide.png"), "png", 64, 32).getPath(),
				new AxisAlignedBox(-100, 100, -100, 100, 0, 0)));
		screen.map.getView().getCamera().setLookAtPosition(new Vector(0, 0, 0));
		float[] centre = last(screen.frame()).get("uMVMatrix");
		screen.map.getView().getCamera().setLookAtPosition(new Vector(100, 100, 0));
		float[] corner = last(screen.frame()).get("uMVMatrix");
		// The image is 64x32 over square bounds, so the vertical shift divided by the horizontal
		// shift comes out at 32/64 = 0.5.
		assertEquals(0.5, (corner[13] - centre[13]) / (corner[12] - centre[12]), 1e-6);
	}

	/**
	 * Returns the frame's final draw call; a frame with no draws makes this throw.
	 */
	private static Map<String, float[]> last(List<Map<String, float[]>> draws) {
		return draws.get(draws.size() - 1);
	}
}
