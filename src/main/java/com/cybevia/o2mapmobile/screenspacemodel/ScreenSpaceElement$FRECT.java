package com.cybevia.o2mapmobile.screenspacemodel;

/**
 * Holds only a reference to the element it was created for.
 */
public class ScreenSpaceElement$FRECT {
    final ScreenSpaceElement owner;

    public ScreenSpaceElement$FRECT(ScreenSpaceElement element) {
        owner = element;
    }
}
