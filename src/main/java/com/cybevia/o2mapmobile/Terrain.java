/*
 * Marker interface for drawables that render terrain, adding no members.
 */
package com.cybevia.o2mapmobile;

import com.cybevia.o2mapmobile.drawable.Drawable;

public interface Terrain extends Drawable {

}
