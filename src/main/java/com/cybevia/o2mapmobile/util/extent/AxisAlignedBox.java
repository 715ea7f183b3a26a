/*
 * Keeps an axis-aligned 3D bounding box as six min/max bounds and grows it from points, vertex
 * buffers or other boxes. An empty box starts with inverted bounds so the first point sets both
 * ends, and the initialized flag turns true once set or any update runs. Plane, frustum,
 * containment and transform queries all read the current bounds.
 */
package com.cybevia.o2mapmobile.util.extent;

import com.cybevia.o2mapmobile.Frustum;
import com.cybevia.o2mapmobile.geometry.Line;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Plane;
import com.cybevia.o2mapmobile.geometry.Vector;

import java.nio.FloatBuffer;

public class AxisAlignedBox implements Extent {
    public double minX, maxX,
            minY, maxY,
            minZ, maxZ;

    private boolean initialized = false;

    public AxisAlignedBox() {
        // Inverted bounds mean any real coordinate passed to update replaces both ends, while
        // initialized stays false.
        minX = Double.MAX_VALUE;
        minY = Double.MAX_VALUE;
        minZ = Double.MAX_VALUE;

        maxX = -Double.MAX_VALUE;
        maxY = -Double.MAX_VALUE;
        maxZ = -Double.MAX_VALUE;
    }

    /**
     * Expects at least six values ordered minX, maxX, minY, maxY, minZ, maxZ; a shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    public AxisAlignedBox(double[] args) {
        set(args[0], args[1],
                args[2], args[3],
                args[4], args[5]);
    }

    public AxisAlignedBox(double minX, double maxX,
                          double minY, double maxY,
                          double minZ, double maxZ) {
        set(minX, maxX, minY, maxY, minZ, maxZ);
    }

    public Vector getCenter() {
        return new Vector((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }

    public double getRadiusSquared() {
        // A quarter of the squared min-to-max corner distance is the square of half the diagonal:
        // a 2 by 2 by 1 box gives 9 / 4 = 2.25, radius 1.5.
        return new Vector(minX, minY, minZ).distanceToSquared3(new Vector(maxX, maxY, maxZ)) / 4;
    }

    public double getRadius() {
        return Math.sqrt(getRadiusSquared());
    }

    /**
     * Grows the box to the union with the given bounds, keeping each current bound unless the new
     * one lies further out, then marks the box initialized through set.
     */
    public void update(double minX, double maxX,
                       double minY, double maxY,
                       double minZ, double maxZ) {
        double minXValue = this.minX;
        double minYValue = this.minY;
        double minZValue = this.minZ;

        double maxXValue = this.maxX;
        double maxYValue = this.maxY;
        double maxZValue = this.maxZ;

        if (this.minX > minX) minXValue = minX;
        if (this.maxX < maxX) maxXValue = maxX;
        if (this.minY > minY) minYValue = minY;
        if (this.maxY < maxY) maxYValue = maxY;
        if (this.minZ > minZ) minZValue = minZ;
        if (this.maxZ < maxZ) maxZValue = maxZ;

        set(minXValue, maxXValue,
                minYValue, maxYValue,
                minZValue, maxZValue);
    }

    public void update(Extent extent) {
        if (extent == null) return;
        // Only another AxisAlignedBox is merged; a null or any other Extent leaves this box
        // unchanged.
        if (extent instanceof AxisAlignedBox) {
            AxisAlignedBox box = (AxisAlignedBox)extent;

            double minXValue = this.minX;
            double minYValue = this.minY;
            double minZValue = this.minZ;

            double maxXValue = this.maxX;
            double maxYValue = this.maxY;
            double maxZValue = this.maxZ;

            if (this.minX > box.minX) minXValue = box.minX;
            if (this.maxX < box.maxX) maxXValue = box.maxX;
            if (this.minY > box.minY) minYValue = box.minY;
            if (this.maxY < box.maxY) maxYValue = box.maxY;
            if (this.minZ > box.minZ) minZValue = box.minZ;
            if (this.maxZ < box.maxZ) maxZValue = box.maxZ;

            set(minXValue, maxXValue,
                    minYValue, maxYValue,
                    minZValue, maxZValue);
        }
    }

    public void update(Vector vector) {
        // Each axis is checked against both ends so one point can move min and max at once, as on
        // the first point of an empty box.
        if (this.minX > vector.x) this.minX = vector.x;
        if (this.maxX < vector.x) this.maxX = vector.x;

        if (this.minY > vector.y) this.minY = vector.y;
        if (this.maxY < vector.y) this.maxY = vector.y;

        if (this.minZ > vector.z) this.minZ = vector.z;
        if (this.maxZ < vector.z) this.maxZ = vector.z;

        initialized = true;
    }

    public void update(FloatBuffer bufVertices) {
        // The buffer is read by capacity as packed x, y, z triples using absolute gets; a capacity
        // that is not a multiple of three leaves the box unchanged, and capacity 9 gives three
        // vertices.
        if (bufVertices.capacity() % 3 != 0) return;

        int vertexCount = bufVertices.capacity() / 3;
           float x, y, z;
        for (int vi = 0; vi < vertexCount; vi++) {
            x = bufVertices.get(vi * 3);
            y = bufVertices.get(vi * 3 + 1);
            z = bufVertices.get(vi * 3 + 2);

            if (minX > x) minX = x;
            if (maxX < x) maxX = x;
            if (minY > y) minY = y;
            if (maxY < y) maxY = y;
            if (minZ > z) minZ = z;
            if (maxZ < z) maxZ = z;
        }

        initialized = true;
    }

    public double getMinX() { return minX; }
    public double getMaxX() { return maxX; }
    public double getMinY() { return minY; }
    public double getMaxY() { return maxY; }
    public double getMinZ() { return minZ; }
    public double getMaxZ() { return maxZ; }

    public double getLengthX() { return maxX - minX; }
    public double getLengthY() { return maxY - minY; }
    public double getLengthZ() { return maxZ - minZ; }

    public void set(double minX, double maxX,
                    double minY, double maxY,
                    double minZ, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;

        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
        initialized = true;
    }

    /**
     * The index bits select the bounds: 4 picks maxX, 2 picks maxY, 1 picks maxZ, so corners[5] is
     * (maxX, minY, maxZ).
     */
    public Vector[] getCorners() {
        Vector[] corners = new Vector[8];
        corners[0] = new Vector(minX, minY, minZ);
        corners[1] = new Vector(minX, minY, maxZ);
        corners[2] = new Vector(minX, maxY, minZ);
        corners[3] = new Vector(minX, maxY, maxZ);
        corners[4] = new Vector(maxX, minY, minZ);
        corners[5] = new Vector(maxX, minY, maxZ);
        corners[6] = new Vector(maxX, maxY, minZ);
        corners[7] = new Vector(maxX, maxY, maxZ);
        return corners;
    }

    public Vector[] getExtreme() {
        Vector[] extreme = new Vector[2];
        extreme[0] = new Vector(minX, minY, minZ);
        extreme[1] = new Vector(maxX, maxY, maxZ);
        return extreme;
    }

    /**
     * Returns 1 when the box lies wholly on the plane's positive side, -1 when wholly on its
     * negative side, 0 when it straddles; a null plane throws.
     */
    public int intersect(Plane plane) {
        if (plane == null)
            throw new IllegalArgumentException();
        Vector[] extreme = getExtreme();
        Vector center = getCenter();
        Vector extents = extreme[1].subtract3(extreme[0]).divide3(2);
        Vector normal = plane.getNormal();

        // The half-extents projected onto the normal give the box's reach from its center, and w
        // acts as the plane offset. For 0 to 2 on every axis, normal (1, 0, 0) and w of -5, the
        // reach is 1 and dist is -4, so -4 + 1 < 0 gives -1.
        double maxRadius = extents.x * Math.abs(normal.x) +
                extents.y * Math.abs(normal.y) +
                extents.z * Math.abs(normal.z);
        double dist = center.dot3(normal) + normal.w;

        // Entirely on the positive side of the plane
        if (dist - maxRadius > 0)
            return 1;
        // On the negative side of the plane
        if (dist + maxRadius < 0)
            return -1;
        // On both sides of the plane
        return 0;
    }

    @Override
    public boolean intersects(Frustum frustum) {
        // The box is rejected only when it is entirely behind some single plane, so a box
        // straddling planes outside a corner of the frustum still counts as intersecting.
        Plane[] planes = frustum.getAllPlanes();
        for (Plane plane : planes)
            if (intersect(plane) == -1)
                return false;
        return true;
    }

    @Override
    public boolean intersects(Line ray) {
        // Only a FastRay can test itself against the box; every other Line gives false.
        if (ray instanceof FastRay)
            return ((FastRay)ray).intersects(this);
        return false;
    }

    public boolean contain(Vector point) {
        // Checks that the point is inside the bounding box
        if (point.x < minX || point.x > maxX) return false;
        if (point.y < minY || point.y > maxY) return false;
        if (point.z < minZ || point.z > maxZ) return false;
        return true;
    }


    public boolean isInitialized() {
        return initialized;
    }


    public Extent getInitialExtent() {
        // Returns an empty, uninitialized box used as the starting accumulator for merging, as in
        // ExtentHelper.getExtentFromChildren.
        return new AxisAlignedBox();
    }

    public Extent transform(Matrix xform) {
        AxisAlignedBox out = new AxisAlignedBox();
        // Bounding the eight transformed corners encloses a rotated box in a new axis-aligned one
        // that may be larger; update on the first corner marks it initialized.
        for (Vector v : this.getCorners()) {
            out.update(xform.transform(v));
        }
        return out;
    }

    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("(");
        buf.append(minX).append(", ");
        buf.append(maxX).append(", ");
        buf.append(minY).append(", ");
        buf.append(maxY).append(", ");
        buf.append(minZ).append(", ");
        buf.append(maxZ).append(", ");
        buf.append(")");
        return buf.toString();
    }
}
