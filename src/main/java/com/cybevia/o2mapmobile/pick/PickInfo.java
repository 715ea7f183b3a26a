/*
 * Carries one pick request: the screen position x, y and the deep-pick flag, fixed at
 * construction. It also holds a picking ray and a matrix, which start null until their setters
 * fill them in for Pickable implementations to read.
 */
package com.cybevia.o2mapmobile.pick;

import com.cybevia.o2mapmobile.geometry.Line;
import com.cybevia.o2mapmobile.geometry.Matrix;

/**
 * Information for current picking operation.
 *
 */
public class PickInfo {

    public final int x;
    public final int y;
    private final boolean deepPick;
    private Line pickingRay;
    private Matrix currentMatrix;

    public PickInfo(int x, int y, boolean deepPick) {
        this.x = x;
        this.y = y;
        this.deepPick = deepPick;
    }

    public boolean isDeepPick() {
        return deepPick;
    }

    public void setPickingRay(Line pickingRay) {
        this.pickingRay = pickingRay;
    }

    public Line getPickingRay() {
        return pickingRay;
    }

    public void setCurrentMatrix(Matrix currentMatrix) {
        this.currentMatrix = currentMatrix;
    }

    public Matrix getCurrentMatrix() {
        return currentMatrix;
    }

}// end of PickInfo.java
