/*
 * Declares a boolean frame-draw query and two no-argument draw notifications.
 */
package com.cybevia.o2mapmobile;

public interface DrawListener {
	public boolean getFrameDrawFlag();
	public void onFirstDraw();
	public void onFrameDraw();
}
