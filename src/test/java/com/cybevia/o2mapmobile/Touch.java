/*
 * Builds MotionEvents from finger coordinates and hands each one to an input handler. The event
 * travels inside a HandlingContext that also carries the application context, Scene's view, its
 * viewport size and a model. drag and tap are timed sequences of send calls.
 */
package com.cybevia.o2mapmobile;

import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

/** Sends MotionEvents to an input handler in a HandlingContext filled as O2MapSurfaceView fills it. */
public class Touch {
	private final InputHandler handler;
	private final Scene scene;
	private final Model model;
	/**
	 * Down time of the current gesture; set on ACTION_DOWN and reused by every later event until
	 * the next down.
	 */
	public long downTime = 0;

	public Touch(InputHandler handler, Scene scene, Model model) {
		this.handler = handler;
		this.scene = scene;
		this.model = model;
	}

	/** xy holds x, y for each finger; index is the finger going down or up. */
	public void send(int action, int index, long time, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		if (action == MotionEvent.ACTION_DOWN)
			downTime = time;
		// The pointer index goes into the action's index bits, so pointer down and up events say
		// which finger changed.
		int fullAction = action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// After the pointer arrays come meta state, button state, x and y precision of 1, then
		// device id, edge flags, source and flags, all 0.
		MotionEvent event = MotionEvent.obtain(downTime, time, fullAction, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		HandlingContext context = new HandlingContext();
		context.setEvent(event);
		context.setContext(RuntimeEnvironment.getApplication());
		context.setView(scene.view);
		context.setWidth(scene.view.getViewportWidth());
		context.setHeight(scene.view.getViewportHeight());
		context.setModel(model);
		handler.onTouchEvent(context);
	}

	/** A slow one-finger drag: no fling is seen at the end. */
	public void drag(long time, float... path) {
		send(MotionEvent.ACTION_DOWN, 0, time, path[0], path[1]);
		for (int i = 2; i < path.length; i += 2)
			send(MotionEvent.ACTION_MOVE, 0, time + i * 500, path[i], path[i + 1]);
		// For path (0,0, 100,0), the move is sent at time+1000 and the up at
		// time+path.length*500+2000, which is time+4000. path must hold at least one x, y pair.
		send(MotionEvent.ACTION_UP, 0, time + path.length * 500 + 2000, path[path.length - 2], path[path.length - 1]);
	}

	public void tap(long time, float x, float y) {
		send(MotionEvent.ACTION_DOWN, 0, time, x, y);
		send(MotionEvent.ACTION_UP, 0, time + 50, x, y);
	}
}
