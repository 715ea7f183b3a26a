/*
 * Checks BasicCamera's pose vectors, matrix, and tilt and turn angles for a look-at of (10, 20, 0)
 * at distance 100. assertVector is shared with the other camera and view tests.
 */
package com.cybevia.o2mapmobile.camera;

import static org.junit.Assert.*;

import org.junit.Test;

import com.cybevia.o2mapmobile.geometry.Vector;

public class BasicCameraTest {

	public static void assertVector(double x, double y, double z, Vector v) {
		assertEquals("x of " + v, x, v.x, 1e-6);
		assertEquals("y of " + v, y, v.y, 1e-6);
		assertEquals("z of " + v, z, v.z, 1e-6);
	}

	@Test
	public void looksDownAtTheLookAtFromItsDistance() {
		BasicCamera camera = new BasicCamera();
		camera.setLookAtPosition(new Vector(10, 20, 0));
		camera.setDistance(100);
		assertVector(10, 20, 100, camera.getPosition());
		assertVector(0, 0, -1, camera.getViewVector());
		assertVector(0, 1, 0, camera.getUpVector());
		assertVector(1, 0, 0, camera.getRightVector());
		// The matrix maps the camera position (10, 20, 100) to the origin, so adding the look-at
		// gives the look-at back.
		assertVector(10, 20, 0, camera.getMatrix().transform(new Vector(10, 20, 100)).add3(new Vector(10, 20, 0)));
	}

	@Test
	public void tiltsAndTurnsAndLevelsAgain() {
		BasicCamera camera = new BasicCamera();
		camera.setLookAtPosition(new Vector(10, 20, 0));
		camera.setDistance(100);

		camera.rotateXAxis(30);
		assertEquals(30, camera.getXAxisDegree(), 1e-6);
		// A 30-degree tilt moves the eye 100·sin 30° = 50 toward -y and lowers it to 100·cos 30° ≈
		// 86.6.
		assertVector(10, 20 - 50, 100 * Math.cos(Math.toRadians(30)), camera.getPosition());

		camera.rotateZAxis(90);
		assertEquals(90, camera.getZAxisDegree(), 1e-6);
		assertVector(0, 1, 0, camera.getRightVector());
		assertEquals(30, camera.getXAxisDegree(), 1e-6);

		camera.rotateZAxis(180);
		// Turns accumulate: 90 plus 180 gives 270.
		assertEquals(270, camera.getZAxisDegree(), 1e-6);

		camera.initZAxis();
		assertEquals(0, camera.getZAxisDegree(), 1e-6);
		camera.initXAxis();
		assertEquals(0, camera.getXAxisDegree(), 1e-6);
		assertVector(10, 20, 100, camera.getPosition());
	}
}
