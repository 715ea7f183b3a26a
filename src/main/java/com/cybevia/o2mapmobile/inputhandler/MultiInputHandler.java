/*
 * Holds a list of input handlers and forwards redraw, update, draw and touch calls to whichever
 * one is current; these calls do nothing when no handler is selected.
 */
package com.cybevia.o2mapmobile.inputhandler;

import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.HandlingContext;
import com.cybevia.o2mapmobile.InputHandler;

import java.util.ArrayList;

public class MultiInputHandler extends BasicInputHandler {

	private ArrayList handlers = null;
	private InputHandler currentHandler = null;

	public MultiInputHandler() {
		handlers = new ArrayList();
	}
	
	/**
	 * Switching ends the old handler's session before starting the new one; selecting the current
	 * handler again does nothing.
	 */
	public void setCurrentInputHandler(InputHandler handler) {
		if(currentHandler == handler) return;
		
		if(currentHandler != null)
		{
			currentHandler.onEndHandle();
		}
		handler.onStartHandle();
		currentHandler = handler;
	}
	/**
	 * The index goes straight to ArrayList.get, so an out-of-range index throws, unlike
	 * getInpuHandler, which returns null.
	 */
	public void setCurrentInputHandler(int i) {
		setCurrentInputHandler((InputHandler)handlers.get(i));
	}
	
	public InputHandler getCurrentInputHandler() {
		return currentHandler;
	}
	
	public int getNumHandlers() {
		return handlers.size();
	}
	
	public InputHandler getInpuHandler(int i) {
		if(i < 0 || i >= handlers.size()) return null;
		
		InputHandler handler = (InputHandler)handlers.get(i);
		return handler;
	}
	
	public void add(InputHandler handler) {
		handlers.add(handler);
	}
	
	/**
	 * Removing a handler from the list does not clear it as the current handler.
	 */
	public void remove(InputHandler handler) {
		handlers.remove(handler);
	}
	
	public void removeAll() {
		handlers.clear();
	}
	
	@Override
	public boolean isRedraw() {
		if(currentHandler == null) return false;
		return currentHandler.isRedraw();
	}
	
	@Override
	public void onUpdate(DrawContext dc) {
		if(currentHandler == null) return;
		currentHandler.onUpdate(dc);
	}
	
	@Override
	public void draw(DrawContext dc) {
		if(currentHandler == null) return;
		currentHandler.draw(dc);
	}

	@Override
	protected void handleDragUpdate(HandlingContext hcontext, float dx, float dy) {
		if(touchState != TOUCH_DRAG) return;
		if(dragBlocked) return;
		
	}
	

	@Override
	public boolean onTouchEvent(HandlingContext hcontext) {
		if (!isTouchable()) return false;
		
		// The base class still processes the event to keep its own touch state, but the current
		// handler's result replaces the return value.
		boolean ret = super.onTouchEvent(hcontext);
		if (currentHandler != null)
		{
			ret = currentHandler.onTouchEvent(hcontext);
		}
		return ret;
	}
}
