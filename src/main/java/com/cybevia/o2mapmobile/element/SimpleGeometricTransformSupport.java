package com.cybevia.o2mapmobile.element;

import com.cybevia.o2mapmobile.geometry.Angle;
import com.cybevia.o2mapmobile.geometry.Matrix;

/**
 * An element's own transform. calcMatrix combines translation, rotation and scale about the
 * pivot, and the offset, as translation * pivot * rotation * scale * -pivot * offset; setMatrix
 * sets the matrix directly, as an importer reads it. The matrix stays as it is until calcMatrix
 * or setMatrix.
 */
public class SimpleGeometricTransformSupport {
	private double[] translation;
	private double[] scale;
	/** axis x, y, z and the angle in radians */
	private double[] rotation;
	private double[] offset;
	private double[] pivot;
	private Matrix transformMatrix = Matrix.IDENTITY;

	public SimpleGeometricTransformSupport() {
		clearTransform();
	}

	public Matrix getTransformMatrix() {
		return transformMatrix;
	}

	/**
	 * Back to no translation, unit scale, no rotation, offset or pivot; the matrix is kept until
	 * calcMatrix.
	 */
	public void clearTransform() {
		translation = new double[] { 0, 0, 0 };
		scale = new double[] { 1, 1, 1 };
		rotation = new double[] { 0, 0, 1, 0 };
		offset = new double[] { 0, 0, 0 };
		pivot = new double[] { 0, 0, 0 };
	}

	public void calcMatrix() {
		transformMatrix = Matrix.fromTranslation(translation[0], translation[1], translation[2])
				.multiply(Matrix.fromTranslation(pivot[0], pivot[1], pivot[2]))
				.multiply(Matrix.fromAxisAngle(Angle.fromRadians(rotation[3]), rotation[0], rotation[1], rotation[2]))
				.multiply(Matrix.fromScale(scale[0], scale[1], scale[2]))
				.multiply(Matrix.fromTranslation(-pivot[0], -pivot[1], -pivot[2]))
				.multiply(Matrix.fromTranslation(offset[0], offset[1], offset[2]));
	}

	public void setTranslation(double x, double y, double z) {
		setTranslation(new double[] { x, y, z });
	}

	public void setTranslation(double[] translation) {
		this.translation = translation.clone();
	}

	public void setScale(double x, double y, double z) {
		setScale(new double[] { x, y, z });
	}

	public void setScale(double[] scale) {
		this.scale = scale.clone();
	}

	public void setRotation(double axisX, double axisY, double axisZ, double radians) {
		this.rotation = new double[] { axisX, axisY, axisZ, radians };
	}

	/**
	 * rotation holds axis x, y, z and the angle in radians; the delta is not applied.
	 */
	public void setRotationInfo(double[] rotation, double[] delta) {
		this.rotation = rotation.clone();
	}

	public void setOffset(double x, double y, double z) {
		setOffset(new double[] { x, y, z });
	}

	public void setOffset(double[] offset) {
		this.offset = offset.clone();
	}

	public void setPivot(double[] pivot) {
		this.pivot = pivot.clone();
	}

	/**
	 * Sixteen values, row by row.
	 */
	public void setMatrix(double[] matrix) {
		this.transformMatrix = new Matrix(matrix[0], matrix[1], matrix[2], matrix[3],
				matrix[4], matrix[5], matrix[6], matrix[7],
				matrix[8], matrix[9], matrix[10], matrix[11],
				matrix[12], matrix[13], matrix[14], matrix[15]);
	}
}
