/*
 * Exercises the shared DebugHelper through Scene's draw context. Shapes are added, or replaced
 * when keyed by name, and each state is checked by counting draw calls in one draw pass. The
 * enabled, hidden and clear switches are checked last.
 */
package com.cybevia.o2mapmobile;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cybevia.o2mapmobile.DrawContext.ModelDrawMode;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.util.Color;

@RunWith(RobolectricTestRunner.class)
public class DebugHelperTest {

	/**
	 * Scene.begin clears and reinitialises the draw context first, so the returned count covers
	 * only this pass over the helper.
	 */
	private static int drawCalls(Scene scene) {
		scene.begin();
		scene.dc.setModelDrawMode(ModelDrawMode.DRAW_TARGET);
		DebugHelper.getInstance().draw(scene.dc);
		return scene.dc.getDrawStatistics().getNumDrawCalls();
	}

	@Test
	public void addsAndReplacesShapesAndDrawsThem() {
		DebugHelper debug = DebugHelper.getInstance();
		// The helper is a singleton, so shapes left behind by an earlier test are removed before
		// any counting.
		debug.clear();
		Scene scene = new Scene();
		debug.updateLine("ray", new Vector(0, 0, 0), new Vector(10, 0, 0), 2, Color.RED, false);
		debug.updateLine("ray", new Vector(0, 0, 0), new Vector(0, 10, 0), 2, Color.RED, false);
		assertEquals(1, drawCalls(scene));

		debug.addSphere(new Vector(5, 5, 0), 2, Color.BLUE);
		debug.addQuadPyramid(new Vector(-5, 5, 0), 2, Color.GREEN);
		debug.addText("hi", new Vector(0, -5, 0), 12, false, Color.BLACK);
		assertEquals(4, drawCalls(scene));

		debug.setEnabled(false);
		debug.addSphere(new Vector(5, 5, 0), 2, Color.BLUE);
		debug.setEnabled(true);
		debug.setHidden(true);
		assertEquals(0, drawCalls(scene));
		debug.setHidden(false);
		debug.clear();
		assertEquals(0, drawCalls(scene));
	}
}
