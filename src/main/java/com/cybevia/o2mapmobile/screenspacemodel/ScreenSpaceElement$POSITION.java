package com.cybevia.o2mapmobile.screenspacemodel;

/**
 * Same placements as the int dock constants, in order; each ordinal is one less than its constant.
 */
public enum ScreenSpaceElement$POSITION {
    LEFT_TOP,
    CENTER_TOP,
    RIGHT_TOP,
    LEFT_CENTER,
    CENTER_CENTER,
    RIGHT_CENTER,
    LEFT_BOTTOM,
    CENTER_BOTTOM,
    RIGHT_BOTTOM,
    NONE
}
