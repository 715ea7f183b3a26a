package com.cybevia.o2mapmobile.path;

import com.cybevia.o2mapmobile.geometry.Vector;

/**
 * Nearest point on a link plus the index of the first point of the segment holding it.
 */
public class Link$ShortestDetail {
    private final int index;
    private final Vector shortestPoint;

    public Link$ShortestDetail(int index, Vector shortestPoint) {
        this.index = index;
        this.shortestPoint = shortestPoint;
    }

    public int getIndex() {
        return index;
    }

    public Vector getShortestPoint() {
        return shortestPoint;
    }
}
