/*
 * Starts MainActivity under Robolectric and reaches the map instance through the first child of
 * the content view. It checks the options menu and the app name, then drives one frame by calling
 * the renderer's created, changed and draw callbacks in that order.
 */
package com.cybevia.o2mapmobile;

import static org.junit.Assert.*;

import android.view.Menu;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import com.cybevia.o2mapmobile.inputhandler.OrbitInputHandlerTest;
import com.cybevia.o2mapmobile.model.CompositeModel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsOnTheMapScreenWithItsMenuAndDrawsFrames() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The map's surface view must be the content view's first child, or this cast fails.
		O2MapSurfaceView surface = (O2MapSurfaceView) content.getChildAt(0);
		O2MapInstance map = (O2MapInstance) surface.getO2mapInstance();

		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
		assertEquals("o2mapmobile", activity.getString(R.string.app_name));

		((CompositeModel) map.getModel()).addModel(OrbitInputHandlerTest.ground());
		// The renderer callbacks are called directly with null GL arguments; one frame with the
		// added ground is expected to give one draw call and one display.
		map.onSurfaceCreated(null, null);
		map.onSurfaceChanged(null, 800, 480);
		map.onDrawFrame(null);
		assertEquals(1, map.getStatistics().getNumDrawCalls());
		assertEquals(1, map.getStatistics().getDisplayCount());
		assertEquals(34, activity.getApplicationInfo().targetSdkVersion);
	}
}
