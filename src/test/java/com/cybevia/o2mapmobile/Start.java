/*
 * Launches MainActivity, sizes its map surface to 800x480 and fills the map with a lit ground
 * disc, a quad pyramid and a red box outline. The test then plays the GL thread: surface created,
 * surface changed and one frame. After that it draws one frame after each of five touch events,
 * printing the camera's look-at and the map statistics every time.
 */
package com.cybevia.o2mapmobile;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.cybevia.o2mapmobile.element.ElementHelper;
import com.cybevia.o2mapmobile.element.Material;
import com.cybevia.o2mapmobile.model.CompositeModel;
import com.cybevia.o2mapmobile.model.SandboxModel;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;

/**
 * Starts the program on this host: MainActivity under Robolectric, with this class playing the GL
 * thread's part and a finger dragging across the map; prints each frame's statistics. Run it with
 * mvn -B test -Dtest=Start (the test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() {
		// Sends Android log output to standard output so it appears alongside the printed
		// statistics.
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		O2MapSurfaceView surface = (O2MapSurfaceView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		surface.layout(0, 0, 800, 480);
		O2MapInstance map = (O2MapInstance) surface.getO2mapInstance();

		SandboxModel scene = new SandboxModel("scene");
		Material material = new Material();
		material.setUseLight(true);
		scene.addElement("ground", ElementHelper.fromCircle(200, 37, false, material));
		scene.addElement("pyramid", ElementHelper.quadPyramidFromPoint(0, 0, 0, 10, 10, 20, Color.GRAY, Color.BLUE, Color.WHITE, true));
		scene.addElement("frame", ElementHelper.fromBoundLine(new AxisAlignedBox(-20, 20, -20, 20, 0, 10), 2, Color.RED, false));
		((CompositeModel) map.getModel()).addModel(scene);

		map.onSurfaceCreated(null, null);
		map.onSurfaceChanged(null, 800, 480);
		map.onDrawFrame(null);
		map.getStatistics().printStatistics();
		for (int i = 0; i <= 4; i++) {
			// Touch 0 goes down at x 400, touches 1 to 3 move to 450, 500 and 550, and touch 4
			// lifts at 550 because Math.min caps i at 3. Each event comes 1000 ms after the one
			// before.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			surface.onTouchEvent(MotionEvent.obtain(0, i * 1000L, action, 400 + 50 * Math.min(i, 3), 240, 0));
			map.onDrawFrame(null);
			System.out.println("look-at after touch " + i + ": " + map.getView().getCamera().getLookAtPosition());
			map.getStatistics().printStatistics();
		}
	}
}
