package com.cybevia.o2mapmobile;

import android.opengl.GLSurfaceView;

/**
 * The map that a surface view renders and hands touches to.
 */
public interface O2Map extends GLSurfaceView.Renderer {

	/**
	 * Asks the surface view for another frame.
	 */
	public void requestRedraw();
}
