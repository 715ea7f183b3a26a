package com.cybevia.o2mapmobile;

import android.opengl.GLSurfaceView;

/**
 * The map that a surface view renders and hands touches to.
 */
public interface O2Map extends GLSurfaceView.Renderer, Disposable {

	public View getView();

	/**
	 * The root model, to which callers add theirs.
	 */
	public Model getModel();

	public InputHandler getInputHandler() throws InterruptedException;

	/**
	 * Held while a frame draws, and while a touch is handled, so the two never overlap.
	 */
	public void renderLock();

	public void renderUnlock();

	/**
	 * Asks the surface view for another frame.
	 */
	public void requestRedraw();
}
