/*
 * Holds a local frame as an origin plus three axis vectors, and caches two matrices derived from
 * them: one maps local points to world space and one maps back. Both setLocalOrientation overloads
 * end in updateMatrices, so the cache stays in step with any frame set through them.
 */
package com.cybevia.o2mapmobile.element;

import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Vector;

public class CoordinateSystem {
    private Vector origin;
    private Vector[] axes;
    private Matrix toWorldMatrix;
    private Matrix toLocalMatrix;

    public CoordinateSystem() {
        axes = new Vector[3];
        axes[0] = new Vector(1.0, 0.0, 0.0);
        axes[1] = new Vector(0.0, 1.0, 0.0);
        axes[2] = new Vector(0.0, 0.0, 1.0);
        toWorldMatrix = Matrix.IDENTITY;
        toLocalMatrix = Matrix.IDENTITY;
    }

    public CoordinateSystem(Vector origin, Vector axisX, Vector axisY, Vector axisZ) {
        this.setLocalOrientation(origin, axisX, axisY, axisZ);
    }

    /**
     * Builds toWorld as translation times rotation and toLocal in the reverse order; the transpose
     * stands in for the inverse, so the axes must be orthonormal.
     */
    protected void updateMatrices() {
        Matrix rotation = Matrix.fromAxes(axes);
        Matrix invRotation = rotation.getTranspose();
        toWorldMatrix = Matrix.fromTranslation(this.origin).multiply(rotation);
        toLocalMatrix = invRotation.multiply(Matrix.fromTranslation(this.origin.getNegative3()));
    }

    public Vector getOrigin() {
        return this.origin;
    }

    /**
     * Returns the live array, so editing it does not refresh the matrices.
     */
    public Vector[] getAxes() {
        return this.axes;
    }

    public Matrix getToLocalMatrix() {
        return this.toLocalMatrix;
    }

    public Matrix getToWorldMatrix() {
        return this.toWorldMatrix;
    }

    public void setLocalOrientation(Vector origin, Vector axisX, Vector axisY, Vector axisZ) {
        this.origin = origin;
        this.axes = new Vector[3];
        this.axes[0] = axisX;
        this.axes[1] = axisY;
        this.axes[2] = axisZ;

        this.updateMatrices();
    }

    /**
     * Each consecutive triple of rotation is one axis: elements 0 to 2 give X, 3 to 5 give Y, and
     * 6 to 8 give Z.
     */
    public void setLocalOrientation(double[] origin, double[] rotation) {
        this.setLocalOrientation(
                Vector.fromDoubleArray(origin, 3),
                new Vector(rotation[0], rotation[1], rotation[2]),
                new Vector(rotation[3], rotation[4], rotation[5]),
                new Vector(rotation[6], rotation[7], rotation[8])
        );
    }
}
