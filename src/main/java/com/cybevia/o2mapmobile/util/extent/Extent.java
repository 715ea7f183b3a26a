/*
 * Contract for a bounding volume that starts empty, grows from points or other extents, reports
 * its center and radius, transforms by a matrix, and tests against frustums and lines.
 */
package com.cybevia.o2mapmobile.util.extent;

import com.cybevia.o2mapmobile.Frustum;
import com.cybevia.o2mapmobile.geometry.Line;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Vector;

public interface Extent {

    public boolean isInitialized();
    public Extent getInitialExtent();

    public Vector getCenter();
    public double getRadius();
    public double getRadiusSquared();
    public void update(Vector vector);
    public void update(Extent extent);

    public Extent transform(Matrix xform);

    public boolean intersects(Frustum frustum);
    public boolean intersects(Line ray);
}
