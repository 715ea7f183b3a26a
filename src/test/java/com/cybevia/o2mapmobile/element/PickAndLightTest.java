/*
 * Checks picking and lighting on discs made by ElementHelper.fromCircle. One test casts rays
 * straight down at discs at z 10 and 20. Another touches a MapScreen over a sphere whose indices
 * pass 32767. The last counts how often drawing reads a light's diffuse colour to see when lights
 * reach the shader. disc() sets the translation, then recomputes the matrix, then the extent, so
 * both the extent and picking follow the new height.
 */
package com.cybevia.o2mapmobile.element;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.cybevia.o2mapmobile.MapScreen;
import com.cybevia.o2mapmobile.Scene;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.light.Light;
import com.cybevia.o2mapmobile.model.CompositeModel;
import com.cybevia.o2mapmobile.model.SandboxModel;
import com.cybevia.o2mapmobile.pick.PickInfo;
import com.cybevia.o2mapmobile.pick.PickedObject;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.extent.FastRay;

@RunWith(RobolectricTestRunner.class)
public class PickAndLightTest {

	static Element disc(double z) {
		Material material = new Material();
		material.setUseLight(true);
		Element e = ElementHelper.fromCircle(5, 9, false, material);
		e.getTransform().setTranslation(0, 0, z);
		e.getTransform().calcMatrix();
		e.updateExtent();
		return e;
	}

	@Test
	public void rayPicksTheNearerElement() {
		SandboxModel model = new SandboxModel("discs");
		Element low = disc(10), high = disc(20);
		model.addElement("low", low);
		model.addElement("high", high);

		PickInfo down = new PickInfo(0, 0, true);
		// From z 100 straight down, the ray meets the disc at z 20 first, 80 units away.
		down.setPickingRay(new FastRay(new Vector(1, 1, 100), new Vector(0, 0, -1)));
		PickedObject picked = model.pickObject(down);
		assertSame(high, picked.getObject());
		assertSame(model, picked.getModel());
		assertEquals(80, picked.getDistance(), 1e-9);
		assertEquals(20, picked.getPickedPoint().z, 1e-9);
		// The normal's sign depends on the disc's winding, so only its size along z is checked.
		assertEquals(1, Math.abs(picked.getPickedNormal().z), 1e-9);

		PickInfo beside = new PickInfo(0, 0, true);
		beside.setPickingRay(new FastRay(new Vector(30, 0, 100), new Vector(0, 0, -1)));
		// x 30 misses both discs, so nothing is picked.
		assertNull(model.pickObject(beside));
	}

	@Test
	public void touchPicksAMeshPastSignedShortIndices() {
		MapScreen screen = new MapScreen(RuntimeEnvironment.getApplication());
		SandboxModel model = new SandboxModel("big");
		// 40001 vertices: indices past 32767 are drawn as unsigned shorts
		model.addElement("sphere", ElementHelper.fromSphere(10, 200, 200, new Material()));
		((CompositeModel) screen.map.getModel()).addModel(model);
		screen.frame();
		screen.touch(MotionEvent.ACTION_DOWN, 0, 400, 240);
		// The look-at ends at z 10, the top of the radius-10 sphere. The test takes this as the
		// pick having hit it; 40001 is two poles plus 199 rings of 201 vertices.
		assertEquals(10, screen.map.getView().getCamera().getLookAtPosition().z, 1e-3);
	}

	/** A light that counts how often drawing reads its colour. */
	static class CountingLight extends Light {
		int reads;

		@Override
		public Color getDiffuse() {
			reads++;
			return super.getDiffuse();
		}
	}

	@Test
	public void lightsReachTheShaderOnlyWithLightingOnAndALitMaterial() {
		Scene scene = new Scene();
		CountingLight light = new CountingLight();
		scene.lights.set(0, light);
		SandboxModel model = new SandboxModel("lit");
		model.addElement("disc", disc(0));

		scene.frame(model);
		// Lighting on and a lit material: one frame reads the colour once.
		assertEquals(1, light.reads);

		scene.dc.setUseLighting(false);
		scene.frame(model);
		// With lighting off the second frame reads nothing.
		assertEquals(1, light.reads);

		scene.dc.setUseLighting(true);
		model.getElement("disc").getRepresentation().getRenderInfo(0).getMaterial().setUseLight(false);
		scene.frame(model);
		light.setUse(false);
		model.getElement("disc").getRepresentation().getRenderInfo(0).getMaterial().setUseLight(true);
		scene.frame(model);
		// Neither an unlit material nor a light switched off lets the colour be read, so the count
		// stays 1.
		assertEquals(1, light.reads);
	}
}
