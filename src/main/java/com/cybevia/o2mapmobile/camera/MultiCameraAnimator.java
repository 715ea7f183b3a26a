package com.cybevia.o2mapmobile.camera;

import com.cybevia.o2mapmobile.CameraAnimator;
import com.cybevia.o2mapmobile.DrawContext;

import java.util.ArrayList;

/**
 * <code>MultiCameraAnimator</code>
 */
public class MultiCameraAnimator extends CameraAnimator {
	/**
	 * Only draw in UPDATE_CONTEXT mode and get reach this list; update drives only the current
	 * animator. It stays null until the first add.
	 */
	private ArrayList animators = null;
	private CameraAnimator currentAnimator = null;
	private boolean clearOnUpdate = true;

	public MultiCameraAnimator() {

	}

	@Override
	public void update(DrawContext drawContext) {

		if (this.currentAnimator == null) {
			return;
		}

		currentAnimator.update(drawContext);

		// A finished current animator is cleared and dropped, so later updates do nothing until a
		// new one is set.
		if (isClearOnUpdate()) {
			if (!currentAnimator.isRedraw()) {
				setCurrentAnimator(null);
			}
		}

	}

	@Override
	public void draw(DrawContext drawContext) {
		
		if (drawContext.getModelDrawMode() == DrawContext.ModelDrawMode.UPDATE_CONTEXT) {
			// Before the first add there is no list, and nothing to reset.
			if (animators != null) {
				for (CameraAnimator cd : (ArrayList<CameraAnimator>) animators) {
					cd.draw(drawContext);
				}
			}
			return;
		}
		
		if (currentAnimator == null) {
			return;
		}
		
		currentAnimator.draw(drawContext);
	}

	@Override
	public boolean isRedraw() {

		// Always false, whatever the current animator reports.
		return false;
	}

	/**
	 * The previous animator is cleared before the new one is started. Passing the current animator
	 * again clears it and restarts it.
	 */
	public void setCurrentAnimator(CameraAnimator ca) {

		if (this.currentAnimator != null) {
			this.currentAnimator.clear();
		}

		this.currentAnimator = ca;
		
		if (this.currentAnimator != null) {
			this.currentAnimator.start();
		}
	}

	public CameraAnimator getCurrnetAnimator() {
		return currentAnimator;
	}

	public boolean isClearOnUpdate() {
		return clearOnUpdate;
	}

	public void setClearOnUpdate(boolean clearOnUpdate) {
		this.clearOnUpdate = clearOnUpdate;
	}

	public void add(CameraAnimator e) {
		if (this.animators == null) {
			this.animators = new ArrayList();
		}

		this.animators.add(e);
	}

	/**
	 * @param index
	 * @return <code>"CameraAnimator at the specified position"</code>
	 */
	public CameraAnimator get(int index) {
		if (this.animators == null) {
			return null;
		}

		return (CameraAnimator) this.animators.get(index);
	}

}
