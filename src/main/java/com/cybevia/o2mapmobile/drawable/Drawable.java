/*
 * Contract for disposable objects that draw into a DrawContext and report success.
 */
package com.cybevia.o2mapmobile.drawable;

import com.cybevia.o2mapmobile.Disposable;
import com.cybevia.o2mapmobile.DrawContext;

public interface Drawable extends Disposable {
	boolean draw(DrawContext context);
}
