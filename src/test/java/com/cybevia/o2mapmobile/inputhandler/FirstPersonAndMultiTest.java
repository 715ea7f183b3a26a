/*
 * Drives FirstPersonInputHandler and MultiInputHandler with scripted touches through Touch and
 * checks the Scene's camera. Drags in the middle turn the camera, and drags in the bottom and
 * right strips pan it. A double tap levels the camera while keeping its tilt, and a held touch
 * vibrates. Gestures start far apart in time, such as 0, 10000 and 20000, so each is taken on its
 * own.
 */
package com.cybevia.o2mapmobile.inputhandler;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static com.cybevia.o2mapmobile.camera.BasicCameraTest.assertVector;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.cybevia.o2mapmobile.Scene;
import com.cybevia.o2mapmobile.Touch;
import com.cybevia.o2mapmobile.geometry.Angle;
import com.cybevia.o2mapmobile.geometry.Quaternion;
import com.cybevia.o2mapmobile.model.SandboxModel;

@RunWith(RobolectricTestRunner.class)
public class FirstPersonAndMultiTest {

	@Test
	public void firstPersonTurnsInTheMiddleAndPansInItsStrips() {
		Scene scene = new Scene();
		Touch touch = new Touch(new FirstPersonInputHandler(), scene, null);
		touch.drag(0, 400, 240, 480, 240);
		// An 80-pixel drag to the right turns the camera by −18 degrees, read back as 342, and
		// leaves its distance at 100.
		assertEquals(360 - 18, scene.camera.getZAxisDegree(), 1e-6);
		assertEquals(100, scene.camera.getDistance(), 1e-9);

		scene.camera.initZAxis();
		scene.camera.rotateXAxis(60);
		double x = scene.camera.getLookAtPosition().x, y = scene.camera.getLookAtPosition().y;
		// y 460 lies in the bottom strip, so this 80-pixel drag pans the look-at 0.3 along x
		// instead of turning.
		touch.drag(10000, 400, 460, 480, 460);
		assertEquals(x + 0.3, scene.camera.getLookAtPosition().x, 1e-6);
		// x 780 lies in the right strip, so a 48-pixel drag pans 0.3 along y.
		touch.drag(20000, 780, 100, 780, 148);
		assertEquals(y + 0.3, scene.camera.getLookAtPosition().y, 1e-6);
	}

	@Test
	public void doubleTapLevelsTheCameraKeepingItsView() {
		Scene scene = new Scene();
		Touch touch = new Touch(new FirstPersonInputHandler(), scene, null);
		// already level, where the dot of up and the level up rounds to just past 1: nothing turns
		scene.camera.rotateXAxis(30);
		touch.tap(0, 400, 240);
		// Two taps 150 apart make a double tap.
		touch.tap(150, 400, 240);
		// A 30 degree tilt gives view (0, 0.5, −√3/2) and up (0, √3/2, 0.5), and the tap leaves
		// both unchanged.
		assertVector(0, 0.5, -Math.sqrt(3) / 2, scene.camera.getViewVector());
		assertVector(0, Math.sqrt(3) / 2, 0.5, scene.camera.getUpVector());

		// tilted to 60 and rolled 20 degrees
		scene.camera.rotateXAxis(30);
		scene.camera.setRotation(Quaternion.fromAxisAngle(Angle.fromDegrees(20), scene.camera.getViewVector())
				.multiply(scene.camera.getRotation()));
		touch.tap(10000, 400, 240);
		touch.tap(10150, 400, 240);
		// After levelling, the 20 degree roll is gone and the 60 degree tilt stays.
		assertVector(0, Math.sqrt(3) / 2, -0.5, scene.camera.getViewVector());
		assertVector(0, 0.5, Math.sqrt(3) / 2, scene.camera.getUpVector());
	}

	@Test
	public void longPressVibrates() {
		Scene scene = new Scene();
		Touch touch = new Touch(new FirstPersonInputHandler(), scene, null);
		touch.send(ACTION_DOWN, 0, 0, 400, 240);
		// Running the main looper one second past the down event lets the long-press timer fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void multiHandlerPassesTouchesToTheCurrentOneAndSwitches() {
		Scene scene = new Scene();
		SandboxModel ground = OrbitInputHandlerTest.ground();
		OrbitInputHandler orbit = new OrbitInputHandler();
		FirstPersonInputHandler firstPerson = new FirstPersonInputHandler();
		MultiInputHandler multi = new MultiInputHandler();
		multi.add(orbit);
		multi.add(firstPerson);
		multi.setCurrentInputHandler(0);
		Touch touch = new Touch(multi, scene, ground);

		touch.tap(0, 400, 240);
		touch.tap(150, 400, 240);
		// The orbit handler, current as index 0, starts a zoom animation, so the multi handler
		// asks for a redraw.
		assertTrue(multi.isRedraw());
		multi.setCurrentInputHandler(firstPerson);
		assertSame(firstPerson, multi.getCurrentInputHandler());
		// Switching clears the old handler's redraw, so its pending animation no longer asks for
		// frames.
		assertFalse(orbit.isRedraw());
		assertFalse(multi.isRedraw());

		touch.drag(10000, 400, 240, 480, 240);
		assertEquals(360 - 18, scene.camera.getZAxisDegree(), 1e-6);
		// The same drag as in the first test turns by 18 degrees and leaves the look-at at x 0, as
		// first-person does and orbit would not.
		assertEquals(0, scene.camera.getLookAtPosition().x, 1e-9);
	}
}
