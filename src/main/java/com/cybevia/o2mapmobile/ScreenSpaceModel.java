/*
 * Interface for drawables drawn in screen space, which can be named and hidden.
 */
package com.cybevia.o2mapmobile;

import com.cybevia.o2mapmobile.drawable.Drawable;

public interface ScreenSpaceModel extends Drawable {
    public boolean isHidden();

    public String getName();

    public void setName(String name);

    public void setHidden(boolean hidden);
}
