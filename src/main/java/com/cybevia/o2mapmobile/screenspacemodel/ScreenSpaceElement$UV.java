package com.cybevia.o2mapmobile.screenspacemodel;

/**
 * One texture coordinate, a texel offset divided by image size; the owner is not read here.
 */
public class ScreenSpaceElement$UV {
    double u;
    double v;
    final ScreenSpaceElement owner;

    public ScreenSpaceElement$UV(ScreenSpaceElement element) {
        owner = element;
    }
}
