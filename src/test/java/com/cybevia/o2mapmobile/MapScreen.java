package com.cybevia.o2mapmobile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import android.content.Context;
import android.view.MotionEvent;

import com.cybevia.stubs.ShadowGLES20Buffers;

/**
 * An O2MapSurfaceView laid out at 800x480, with the test playing the GL thread's part: it calls
 * the renderer's callbacks itself, in the order the GL thread would.
 */
public class MapScreen {
	public final O2MapSurfaceView surface;
	public final O2MapInstance map;
	private final Thread glThread = Thread.currentThread();
	/** Frames asked for on the GL thread's side, the texture loader's requests left out. */
	public int renderRequests = 0;

	public MapScreen(Context context) {
		surface = new O2MapSurfaceView(context) {
			@Override
			public void requestRender() {
				if (Thread.currentThread() == glThread)
					renderRequests++;
				super.requestRender();
			}
		};
		surface.layout(0, 0, 800, 480);
		map = (O2MapInstance) surface.getO2mapInstance();
		map.onSurfaceCreated(null, null);
		map.onSurfaceChanged(null, 800, 480);
	}

	/** Draws a frame; returns the draw calls it made, each with the uniforms it was made with. */
	public List<Map<String, float[]>> frame() {
		ShadowGLES20Buffers.draws.clear();
		map.onDrawFrame(null);
		return ShadowGLES20Buffers.draws;
	}

	public void touch(int action, long time, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
		surface.onTouchEvent(event);
	}

	public static File image(File file, String format, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xFF0000);
		ImageIO.write(image, format, file);
		return file;
	}
}
