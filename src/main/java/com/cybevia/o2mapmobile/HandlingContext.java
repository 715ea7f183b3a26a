package com.cybevia.o2mapmobile;

import android.content.Context;
import android.view.MotionEvent;

/**
 * What an input handler is given with each touch event: the event, the Android context, the
 * map's view and model, and the size of the surface in pixels.
 */
public class HandlingContext {
	private MotionEvent event;
	private Context context;
	private View view;
	private int width;
	private int height;
	private Model model;

	public MotionEvent getEvent() {
		return event;
	}

	public void setEvent(MotionEvent event) {
		this.event = event;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}
}
