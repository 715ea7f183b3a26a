package com.cybevia.o2mapmobile;

import android.opengl.GLES20;

import com.cybevia.o2mapmobile.DrawContext.ModelDrawMode;
import com.cybevia.o2mapmobile.camera.BasicCamera;
import com.cybevia.o2mapmobile.gpu.GPUResourceCache;
import com.cybevia.o2mapmobile.inputhandler.FirstPersonInputHandler;
import com.cybevia.o2mapmobile.inputhandler.MultiInputHandler;
import com.cybevia.o2mapmobile.inputhandler.OrbitInputHandler;
import com.cybevia.o2mapmobile.light.Light;
import com.cybevia.o2mapmobile.model.CompositeModel;
import com.cybevia.o2mapmobile.screenspacemodel.SandboxScreenSpaceModel;
import com.cybevia.o2mapmobile.test.TestView;
import com.cybevia.o2mapmobile.texture.NativeTextureService;
import com.cybevia.o2mapmobile.texture.Texture;
import com.cybevia.o2mapmobile.texture.TextureLoadWork;
import com.cybevia.o2mapmobile.texture.TextureStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The map behind an O2MapSurfaceView: its view and camera, the root model, the input handlers, the
 * screen-space overlays and the frame loop that draws them on the GL thread.
 */
public class O2MapInstance implements O2Map {
	private final O2MapSurfaceView surfaceView;
	private final TestView view = new TestView(new BasicCamera());
	private final CompositeModel model = new CompositeModel();
	private final MultiInputHandler inputHandler = new MultiInputHandler();
	private final DrawContext drawContext = new DrawContext(new GPUResourceCache());
	private final List<Light> lights = new ArrayList<Light>();
	private final SandboxScreenSpaceModel screenSpaceModel = new SandboxScreenSpaceModel();
	private final ReentrantLock renderLock = new ReentrantLock();
	private final ExecutorService textureLoader = Executors.newSingleThreadExecutor();
	private DrawListener drawListener = null;
	private boolean firstDrawn = false;

	public O2MapInstance(O2MapSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
		view.getCamera().setDistance(100);

		OrbitInputHandler orbit = new OrbitInputHandler();
		orbit.addModel(model);
		inputHandler.add(orbit);
		inputHandler.add(new FirstPersonInputHandler());
		inputHandler.setCurrentInputHandler(orbit);

		lights.add(new Light());
		drawContext.setCurrentLights(lights);
		NativeTextureService.initService();
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public Model getModel() {
		return model;
	}

	@Override
	public InputHandler getInputHandler() {
		return inputHandler;
	}

	public SandboxScreenSpaceModel getScreenSpaceModel() {
		return screenSpaceModel;
	}

	public void setDrawListener(DrawListener drawListener) {
		this.drawListener = drawListener;
	}

	/**
	 * The counts of the last frame drawn.
	 */
	public Statistics getStatistics() {
		return drawContext.getDrawStatistics();
	}

	public void setUseLighting(boolean useLighting) {
		drawContext.setUseLighting(useLighting);
	}

	@Override
	public void renderLock() {
		renderLock.lock();
	}

	@Override
	public void renderUnlock() {
		renderLock.unlock();
	}

	@Override
	public void requestRedraw() {
		surfaceView.requestRender();
	}

	/**
	 * A new GL context: every GL id held so far is stale, so an UPDATE_CONTEXT pass lets each part
	 * forget its own, and ids are counted in a fresh cache.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		renderLock();
		try {
			GLES20.glClearColor(1f, 1f, 1f, 1f);
			drawContext.init();
			drawContext.setCurrentGPUResourceCache(new GPUResourceCache());
			view.applyTransform(drawContext);
			drawContext.setModelDrawMode(ModelDrawMode.UPDATE_CONTEXT);
			model.draw(drawContext);
			screenSpaceModel.draw(drawContext);
			inputHandler.draw(drawContext);
			DebugHelper.getInstance().draw(drawContext);
			drawContext.resetContext();
		} finally {
			renderUnlock();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		view.setViewport(width, height);
		requestRedraw();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		renderLock();
		try {
			drawFrame();
		} finally {
			renderUnlock();
		}
		if (inputHandler.isRedraw())
			requestRedraw();
	}

	private void drawFrame() {
		DrawContext dc = drawContext;
		dc.init();
		dc.getDrawStatistics().beginDraw();
		// Animations move the camera, so its matrices are taken after them.
		dc.setCurrentView(view);
		inputHandler.onUpdate(dc);
		view.applyTransform(dc);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		dc.setModelDrawMode(ModelDrawMode.COLLECT_TARGET);
		model.draw(dc);
		dc.setModelDrawMode(ModelDrawMode.DRAW_TARGET);
		while (!dc.getOrderedDrawModels().isEmpty())
			dc.getOrderedDrawModels().poll().draw(dc);
		for (Object m : dc.getUnodredDrawModels())
			((Model) m).draw(dc);
		while (!dc.getSortedDrawables().isEmpty())
			dc.getSortedDrawables().poll().getDrawable().draw(dc);

		dc.setModelDrawMode(ModelDrawMode.COLLECT_TEXTURE);
		model.draw(dc);
		screenSpaceModel.draw(dc);
		DebugHelper.getInstance().draw(dc);

		dc.setModelDrawMode(ModelDrawMode.DRAW_TARGET);
		screenSpaceModel.draw(dc);
		inputHandler.draw(dc);
		DebugHelper.getInstance().draw(dc);
		while (!dc.getSortedDrawables().isEmpty())
			dc.getSortedDrawables().poll().getDrawable().draw(dc);

		// Loading runs off the GL thread; uploading needs it, so it waits for the next frame.
		while (!dc.getLoadTextureList().isEmpty()) {
			Texture texture = dc.getLoadTextureList().poll();
			if (texture.getStatus() != TextureStatus.TEXTURE_INIT)
				continue;
			texture.setStatus(TextureStatus.TEXTURE_DOWNLOADING);
			textureLoader.execute(new TextureLoadWork(texture, this));
		}
		// A texture registered now is drawn by the next frame, so that frame is asked for.
		for (Texture texture : dc.getRegisterTextureList())
			if (texture._registerTexture(dc))
				requestRedraw();
		dc.getCurrentGPUResourceCache().freeDeletedTexture();
		dc.getCurrentGPUResourceCache().freeDeletedBuffer();

		dc.getDrawStatistics().endDraw();
		if (drawListener != null) {
			if (!firstDrawn) {
				firstDrawn = true;
				drawListener.onFirstDraw();
			}
			if (drawListener.getFrameDrawFlag())
				drawListener.onFrameDraw();
		}
		dc.clear();
	}

	/**
	 * Ends the map: frees what the models hold and stops the texture services.
	 */
	@Override
	public void dispose() {
		model.dispose();
		screenSpaceModel.dispose();
		textureLoader.shutdown();
		NativeTextureService.destroyService();
	}
}
