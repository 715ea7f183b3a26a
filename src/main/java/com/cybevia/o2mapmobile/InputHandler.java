package com.cybevia.o2mapmobile;

/**
 * Turns touches on the map into camera moves; the map updates and draws it every frame.
 */
public interface InputHandler {

	/** Called when the handler becomes the current one. */
	public void onStartHandle();

	/** Called when another handler takes over. */
	public void onEndHandle();

	/** True while the handler needs further frames, for example during an animation. */
	public boolean isRedraw();

	public void onUpdate(DrawContext dc);

	public void draw(DrawContext dc);

	public boolean onTouchEvent(HandlingContext hcontext);
}
