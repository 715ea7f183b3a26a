/*
 * Builds 4x4 transforms for rotation, scale, translation and a 2D orthographic view, chains them
 * with multiply, undoes them with getInverse and applies them to Vector points or directions.
 * multiply and getInverse work on the row-major array from toArray and rebuild their result
 * through the private array constructor. Quaternion converts both ways, reading the
 * package-private fields directly.
 */
package com.cybevia.o2mapmobile.geometry;

/**
 * Immutable 4x4 matrix; mRC is row R, column C, and vectors are columns, so a.multiply(b)
 * applies b first, then a.
 */
public class Matrix {

	public static final Matrix IDENTITY = new Matrix(
			1, 0, 0, 0,
			0, 1, 0, 0,
			0, 0, 1, 0,
			0, 0, 0, 1);

	/**
	 * Package-private so Quaternion.fromMatrix can read them; public getters exist only for the
	 * upper 3x3.
	 */
	final double m11, m12, m13, m14;
	final double m21, m22, m23, m24;
	final double m31, m32, m33, m34;
	final double m41, m42, m43, m44;

	public Matrix(double m11, double m12, double m13, double m14,
			double m21, double m22, double m23, double m24,
			double m31, double m32, double m33, double m34,
			double m41, double m42, double m43, double m44) {
		this.m11 = m11; this.m12 = m12; this.m13 = m13; this.m14 = m14;
		this.m21 = m21; this.m22 = m22; this.m23 = m23; this.m24 = m24;
		this.m31 = m31; this.m32 = m32; this.m33 = m33; this.m34 = m34;
		this.m41 = m41; this.m42 = m42; this.m43 = m43; this.m44 = m44;
	}

	private Matrix(double[] m) {
		this(m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7],
				m[8], m[9], m[10], m[11], m[12], m[13], m[14], m[15]);
	}

	/**
	 * The axes become the columns, so the matrix turns local X, Y, Z onto them.
	 */
	public static Matrix fromAxes(Vector[] axes) {
		// Only the first three elements and their x, y and z are read, so XAXIS, YAXIS and ZAXIS
		// give the identity.
		Vector x = axes[0], y = axes[1], z = axes[2];
		return new Matrix(
				x.x, y.x, z.x, 0,
				x.y, y.y, z.y, 0,
				x.z, y.z, z.z, 0,
				0, 0, 0, 1);
	}

	public static Matrix fromAxisAngle(Angle angle, double axisX, double axisY, double axisZ) {
		return fromQuaternion(Quaternion.fromAxisAngle(angle, axisX, axisY, axisZ));
	}

	public static Matrix fromRotationZ(Angle angle) {
		// For 90 degrees c is 0 and s is 1, so (1, 0, 0) maps to (0, 1, 0), a counterclockwise
		// turn seen from +Z.
		double c = Math.cos(angle.getRadians());
		double s = Math.sin(angle.getRadians());
		return new Matrix(
				c, -s, 0, 0,
				s, c, 0, 0,
				0, 0, 1, 0,
				0, 0, 0, 1);
	}

	public static Matrix fromQuaternion(Quaternion q) {
		double x = q.x, y = q.y, z = q.z, w = q.w;
		// Assumes q has unit length; (0, 0, 0, 1) gives the identity.
		return new Matrix(
				1 - 2 * (y * y + z * z), 2 * (x * y - z * w), 2 * (x * z + y * w), 0,
				2 * (x * y + z * w), 1 - 2 * (x * x + z * z), 2 * (y * z - x * w), 0,
				2 * (x * z - y * w), 2 * (y * z + x * w), 1 - 2 * (x * x + y * y), 0,
				0, 0, 0, 1);
	}

	/**
	 * Maps -width/2..width/2 and -height/2..height/2 onto -1..1; z is kept.
	 */
	public static Matrix fromOrthographic2D(double width, double height) {
		// With width 800, x scales by 0.0025, so x = 400 lands on 1.
		return fromScale(2 / width, 2 / height, 1);
	}

	public static Matrix fromScale(double scale) {
		return fromScale(scale, scale, scale);
	}

	public static Matrix fromScale(double x, double y, double z) {
		return new Matrix(
				x, 0, 0, 0,
				0, y, 0, 0,
				0, 0, z, 0,
				0, 0, 0, 1);
	}

	public static Matrix fromTranslation(Vector v) {
		return fromTranslation(v.x, v.y, v.z);
	}

	/**
	 * The offset sits in the fourth column, so a point with w = 1 moves and a direction with w = 0
	 * does not.
	 */
	public static Matrix fromTranslation(double x, double y, double z) {
		return new Matrix(
				1, 0, 0, x,
				0, 1, 0, y,
				0, 0, 1, z,
				0, 0, 0, 1);
	}

	/**
	 * Row by row: m11, m12, m13, m14, m21, ...
	 */
	public double[] toArray() {
		return new double[] { m11, m12, m13, m14, m21, m22, m23, m24,
				m31, m32, m33, m34, m41, m42, m43, m44 };
	}

	public Matrix multiply(Matrix b) {
		// The new out array starts at zero, so each entry accumulates the dot product of a row of
		// this with a column of b.
		double[] l = toArray(), r = b.toArray(), out = new double[16];
		for (int row = 0; row < 4; row++)
			for (int col = 0; col < 4; col++)
				for (int k = 0; k < 4; k++)
					out[row * 4 + col] += l[row * 4 + k] * r[k * 4 + col];
		return new Matrix(out);
	}

	public Matrix getTranspose() {
		return new Matrix(
				m11, m21, m31, m41,
				m12, m22, m32, m42,
				m13, m23, m33, m43,
				m14, m24, m34, m44);
	}

	/**
	 * Gauss-Jordan elimination; null when the matrix is singular.
	 */
	public Matrix getInverse() {
		// Every row operation is applied to a and to inv alike; once a is reduced to the identity,
		// inv holds the inverse.
		double[] a = toArray(), inv = IDENTITY.toArray();
		for (int col = 0; col < 4; col++) {
			// Picks the row at or below the diagonal with the largest entry in this column, to
			// limit round-off.
			int pivot = col;
			for (int row = col + 1; row < 4; row++)
				if (Math.abs(a[row * 4 + col]) > Math.abs(a[pivot * 4 + col]))
					pivot = row;
			// A pivot below 1e-15 counts as singular, so callers must handle null.
			if (Math.abs(a[pivot * 4 + col]) < 1e-15)
				return null;
			for (int k = 0; k < 4; k++) {
				double t = a[col * 4 + k]; a[col * 4 + k] = a[pivot * 4 + k]; a[pivot * 4 + k] = t;
				t = inv[col * 4 + k]; inv[col * 4 + k] = inv[pivot * 4 + k]; inv[pivot * 4 + k] = t;
			}
			double p = a[col * 4 + col];
			for (int k = 0; k < 4; k++) {
				a[col * 4 + k] /= p;
				inv[col * 4 + k] /= p;
			}
			// Clears this column in the rows above as well as below, so no back-substitution is
			// needed after the last column.
			for (int row = 0; row < 4; row++) {
				double f = a[row * 4 + col];
				if (row == col || f == 0)
					continue;
				for (int k = 0; k < 4; k++) {
					a[row * 4 + k] -= f * a[col * 4 + k];
					inv[row * 4 + k] -= f * inv[col * 4 + k];
				}
			}
		}
		return new Matrix(inv);
	}

	/**
	 * Full 4x4 product with all four components of v.
	 */
	public Vector transform(Vector v) {
		// The fourth row sets the result's w, which stays 1 for affine matrices but carries depth
		// under a perspective matrix, so callers divide by it.
		return new Vector(
				m11 * v.x + m12 * v.y + m13 * v.z + m14 * v.w,
				m21 * v.x + m22 * v.y + m23 * v.z + m24 * v.w,
				m31 * v.x + m32 * v.y + m33 * v.z + m34 * v.w,
				m41 * v.x + m42 * v.y + m43 * v.z + m44 * v.w);
	}

	public Vector transform4(Vector v) {
		return transform(v);
	}

	/**
	 * Upper 3x3 only: turns and scales a direction, no translation.
	 */
	public Vector transform3(Vector v) {
		return new Vector(
				m11 * v.x + m12 * v.y + m13 * v.z,
				m21 * v.x + m22 * v.y + m23 * v.z,
				m31 * v.x + m32 * v.y + m33 * v.z);
	}

	public double getM11() { return m11; }
	public double getM12() { return m12; }
	public double getM13() { return m13; }
	public double getM21() { return m21; }
	public double getM22() { return m22; }
	public double getM23() { return m23; }
	public double getM31() { return m31; }
	public double getM32() { return m32; }
	public double getM33() { return m33; }
}
