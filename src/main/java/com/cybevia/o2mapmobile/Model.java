package com.cybevia.o2mapmobile;

import com.cybevia.o2mapmobile.drawable.Drawable;
import com.cybevia.o2mapmobile.pick.Pickable;
import com.cybevia.o2mapmobile.util.extent.ExtentHelper;

/**
 * A named, ordered part of the scene with an extent; implementations are also Comparable by order.
 */
public interface Model extends Drawable, Pickable {

	public int getOrder();

	public String getName();

	public ExtentHelper getExtentHelper();
}
