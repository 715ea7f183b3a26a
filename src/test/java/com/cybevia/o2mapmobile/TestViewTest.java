/*
 * Checks the test view and ViewUtil against a Scene camera at distance 100 on an 800x480 viewport.
 * It covers projection round trips, the look-at landing at the viewport centre, frustum
 * containment, rays cast from the centre pixel, and whether ViewUtil's quaternion helpers and box
 * fitting agree with the camera.
 */
package com.cybevia.o2mapmobile;

import static org.junit.Assert.*;
import static com.cybevia.o2mapmobile.camera.BasicCameraTest.assertVector;

import org.junit.Test;

import com.cybevia.o2mapmobile.geometry.Line;
import com.cybevia.o2mapmobile.geometry.Quaternion;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;
import com.cybevia.o2mapmobile.view.ViewUtil;

public class TestViewTest {

	@Test
	public void projectsUnprojectsAndCastsRays() {
		Scene scene = new Scene();
		scene.camera.rotateXAxis(40);
		scene.camera.rotateZAxis(30);
		Vector p = new Vector(3, -4, 2);
		Vector window = scene.view.project(p);
		assertVector(p.x, p.y, p.z, scene.view.unProject(window));
		Vector center = scene.view.project(scene.camera.getLookAtPosition());
		assertVector(400, 240, center.z, center);
		assertTrue(scene.view.getFrustumInModelCoordinates().contains(p));
		// A point at z 1000 lies far beyond the camera's distance of 100, so it falls outside the
		// frustum.
		assertFalse(scene.view.getFrustumInModelCoordinates().contains(new Vector(0, 0, 1000)));

		Line ray = scene.view.getRayFromScreenCoord(400, 240);
		// The ray through the centre pixel must start at the camera position and point along the
		// view vector.
		assertVector(0, 0, 0, ray.getOrigin().subtract3(scene.camera.getPosition()));
		Vector view = scene.camera.getViewVector();
		assertVector(view.x, view.y, view.z, ray.getDirection());

		Line picked = ViewUtil.computeRayFromScreenPoint(scene.view, 400, 240);
		assertEquals(1, picked.getDirection().dot3(view), 1e-4);
	}

	@Test
	public void viewUtilRotatesLikeTheCameraAndFitsBoxes() {
		Scene scene = new Scene();
		Quaternion r = ViewUtil.rotateZAxis(ViewUtil.rotateXAxis(Quaternion.IDENTITY, 30), 90);
		scene.camera.rotateXAxis(30);
		scene.camera.rotateZAxis(90);
		assertEquals(90, ViewUtil.getZAxisDegree(r), 1e-6);
		assertEquals(30, ViewUtil.getXAxisDegree(r), 1e-6);
		Vector eye = ViewUtil.getEye(scene.camera.getLookAtPosition(), 100, r);
		assertVector(scene.camera.getPosition().x, scene.camera.getPosition().y, scene.camera.getPosition().z, eye);
		assertEquals(0, ViewUtil.getZAxisDegree(ViewUtil.initZAxis(r)), 1e-6);
		assertEquals(0, ViewUtil.getXAxisDegree(ViewUtil.initXAxis(r)), 1e-6);
		// Turning 270 degrees about Z from identity points the right vector along -y.
		assertVector(0, -1, 0, ViewUtil.getRightVector(ViewUtil.rotateZAxis(Quaternion.IDENTITY, 270)));

		ViewUtil.FitTopView(scene.view, new AxisAlignedBox(0, 100, 0, 50, 0, 10));
		assertVector(50, 25, 0, scene.camera.getLookAtPosition());
		assertVector(0, 0, -1, scene.camera.getViewVector());
		// FitTopView centres on the box at (50, 25, 0) and looks straight down. It sets the
		// distance to 50/tan(22.5°) ≈ 120.71 plus 10, about 130.71; here 50 is half the box's x
		// span and 10 is its top z.
		assertEquals(50 / Math.tan(Math.toRadians(22.5)) + 10, scene.camera.getDistance(), 1e-6);
	}
}
