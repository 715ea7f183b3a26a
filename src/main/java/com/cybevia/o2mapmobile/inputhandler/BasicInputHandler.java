package com.cybevia.o2mapmobile.inputhandler;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.HandlingContext;
import com.cybevia.o2mapmobile.InputHandler;
import com.cybevia.o2mapmobile.View;
import com.cybevia.o2mapmobile.geometry.Line;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.pick.PickInfo;
import com.cybevia.o2mapmobile.pick.PickedObject;
import com.cybevia.o2mapmobile.util.extent.FastRay;

/**
 * The touch state machine under the input handlers. Each MotionEvent reaches the hook it stands
 * for, and Android's GestureDetector adds taps, double taps, long presses and flings. Hooks that
 * pan or turn get moves relative to the view's size (a drag across the whole view is 1); hooks
 * that pick get pixels.
 */
public abstract class BasicInputHandler implements InputHandler {
	protected static final int TOUCH_NONE = 0;
	protected static final int TOUCH_DOWN = 1;
	protected static final int TOUCH_MULTI = 2;
	protected static final int TOUCH_DRAG = 3;
	private static final int MAX_POINTERS = 10;

	/**
	 * Where each finger was at the last event handled.
	 */
	protected static class Pointer {
		public final PointF position = new PointF();
	}

	protected final Pointer[] pointers = new Pointer[MAX_POINTERS];
	/** How many fingers were down when the event being handled came, the lifting one included. */
	protected int pointerCount = 0;
	/** Whether two or more fingers moved in the current gesture. */
	protected boolean pointersMoved = false;
	protected int touchState = TOUCH_NONE;
	/** Set while more than one finger is down, so that no single-finger drag is reported. */
	protected boolean dragBlocked = false;
	protected boolean touchable = true;
	private boolean redraw = false;
	private HandlingContext handlingContext;
	private GestureDetector gestureDetector;

	public BasicInputHandler() {
		for (int i = 0; i < MAX_POINTERS; i++)
			pointers[i] = new Pointer();
	}

	public boolean isTouchable() {
		return touchable;
	}

	@Override
	public boolean isRedraw() {
		return redraw;
	}

	protected void setRedraw(boolean redraw) {
		this.redraw = redraw;
	}

	@Override
	public void onStartHandle() {
		touchState = TOUCH_NONE;
		pointerCount = 0;
	}

	@Override
	public void onEndHandle() {
		touchState = TOUCH_NONE;
		pointerCount = 0;
		setRedraw(false);
	}

	@Override
	public void onUpdate(DrawContext dc) {
	}

	@Override
	public void draw(DrawContext dc) {
	}

	@Override
	public boolean onTouchEvent(HandlingContext hcontext) {
		handlingContext = hcontext;
		MotionEvent event = hcontext.getEvent();
		int count = Math.min(event.getPointerCount(), MAX_POINTERS);
		pointerCount = count;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchState = TOUCH_DOWN;
			pointersMoved = false;
			dragBlocked = false;
			storePositions(event, count);
			updateTouchZone(hcontext);
			onTouchDown(hcontext);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			touchState = TOUCH_MULTI;
			dragBlocked = true;
			storePositions(event, count);
			onTouchPointerDown(hcontext, count);
			break;
		case MotionEvent.ACTION_MOVE:
			if (count == 1 && !dragBlocked) {
				float x = event.getX(0), y = event.getY(0);
				float dx = relative(x - pointers[0].position.x, hcontext.getWidth());
				float dy = relative(y - pointers[0].position.y, hcontext.getHeight());
				if (!hasMoved(pointers[0].position.x, pointers[0].position.y, x, y)) {
					handleIdle(hcontext, 0, 0);
					break;
				}
				touchState = TOUCH_DRAG;
				onTouchMove(hcontext, dx, dy);
				handleMove(hcontext, dx, dy);
				handleDragUpdate(hcontext, dx, dy);
				storePositions(event, count);
			} else if (count > 1) {
				float centerY = (pointers[0].position.y + pointers[1].position.y) / 2;
				boolean moved = false;
				for (int i = 0; i < count; i++)
					moved |= hasMoved(pointers[i].position.x, pointers[i].position.y, event.getX(i), event.getY(i));
				if (!moved) {
					handleIdle(hcontext, 0, 0);
					break;
				}
				pointersMoved = true;
				storePositions(event, count);
				onTouchPointerMove(hcontext, getCenterX(event), getCenterY(event));
				handleForwardDrag(hcontext, 0, relative(getCenterY(event) - centerY, hcontext.getHeight()));
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			onTouchUp(hcontext, event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				touchState = TOUCH_NONE;
			} else {
				// The fingers left down move on from where they are now.
				for (int i = 0, j = 0; i < count; i++)
					if (i != event.getActionIndex())
						pointers[j++].position.set(event.getX(i), event.getY(i));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_NONE;
			break;
		}
		if (hcontext.getContext() != null) {
			if (gestureDetector == null)
				gestureDetector = new GestureDetector(hcontext.getContext(), new Gestures());
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	private void storePositions(MotionEvent event, int count) {
		for (int i = 0; i < count; i++)
			pointers[i].position.set(event.getX(i), event.getY(i));
	}

	private static float relative(float pixels, int size) {
		return size > 0 ? pixels / size : 0;
	}

	/**
	 * Passes the gestures that GestureDetector recognises to the hooks, with the handling context
	 * of the event being handled.
	 */
	private class Gestures extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			handleTap(handlingContext, e.getX(), e.getY());
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			BasicInputHandler.this.onDoubleTap(handlingContext, e.getX(), e.getY());
			handleLevelCamera(handlingContext, e.getX(), e.getY());
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			handleLongPress(handlingContext, e.getX(), e.getY());
		}

		/**
		 * The hook gets the whole gesture's move, relative to the view's size.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A gesture that had more than one finger down is no fling.
			if (e1 == null || e2.getPointerCount() > 1 || dragBlocked)
				return false;
			BasicInputHandler.this.onFling(handlingContext, relative(e2.getX() - e1.getX(), handlingContext.getWidth()),
					relative(e2.getY() - e1.getY(), handlingContext.getHeight()));
			return true;
		}
	}

	// Hooks, each reached by the event or gesture that its name tells.

	protected void onTouchDown(HandlingContext hcontext) {
	}

	/**
	 * pointerNumber is how many fingers are down now: 2 for the second finger.
	 */
	protected void onTouchPointerDown(HandlingContext hcontext, int pointerNumber) {
	}

	protected void onTouchMove(HandlingContext hcontext, float dx, float dy) {
	}

	protected void onTouchPointerMove(HandlingContext hcontext, float centerX, float centerY) {
	}

	protected void onTouchUp(HandlingContext hcontext, float screenX, float screenY) {
	}

	protected void onDoubleTap(HandlingContext hcontext, float screenX, float screenY) {
	}

	protected void onFling(HandlingContext hcontext, float dx, float dy) {
	}

	protected void updateTouchZone(HandlingContext hcontext) {
	}

	protected void handleIdle(HandlingContext hcontext, float dx, float dy) {
	}

	protected void handleMove(HandlingContext hcontext, float dx, float dy) {
	}

	protected void handleForwardDrag(HandlingContext hcontext, float dx, float dy) {
	}

	protected void handleDragUpdate(HandlingContext hcontext, float dx, float dy) {
	}

	protected void handleLevelCamera(HandlingContext hcontext, float screenX, float screenY) {
	}

	protected void handleLongPress(HandlingContext hcontext, float screenX, float screenY) {
	}

	protected void handleTap(HandlingContext hcontext, float screenX, float screenY) {
	}

	// Helpers

	/**
	 * Whole pixels between the first two fingers.
	 */
	protected int getPointerDistance(MotionEvent event) {
		return (int) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}

	protected float getCenterX(MotionEvent event) {
		return (event.getX(0) + event.getX(1)) / 2;
	}

	protected float getCenterY(MotionEvent event) {
		return (event.getY(0) + event.getY(1)) / 2;
	}

	/**
	 * Unit screen direction from the first finger to the second.
	 */
	protected Vector getPointerDirection(MotionEvent event) {
		return new Vector(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0), 0).normalize3();
	}

	/**
	 * The point of the handling context's model under the screen point, or null where nothing is
	 * hit.
	 */
	protected Vector pickPosition(View view, int x, int y) {
		if (handlingContext == null || handlingContext.getModel() == null)
			return null;
		Line ray = view.getRayFromScreenCoord(x, y);
		PickInfo pickInfo = new PickInfo(x, y, true);
		pickInfo.setPickingRay(new FastRay(ray.getOrigin(), ray.getDirection()));
		PickedObject picked = handlingContext.getModel().pickObject(pickInfo);
		return picked == null ? null : picked.getPickedPoint();
	}

	/**
	 * True when the two screen points are a pixel or more apart.
	 */
	protected boolean hasMoved(float x1, float y1, float x2, float y2) {
		return Math.abs(x2 - x1) >= 1 || Math.abs(y2 - y1) >= 1;
	}
}
