/*
 * Represents rotations as quaternions built from an axis and angle, a rotation matrix or two
 * directions, combines them by Hamilton product and blends them with slerp. Vectors are turned by
 * converting to a Matrix and using its upper 3x3. fromMatrix, fromVectorToVector and slerp
 * renormalize their results; multiply does not.
 */
package com.cybevia.o2mapmobile.geometry;

/**
 * Immutable rotation quaternion (x, y, z, w). a.multiply(b) turns by b first, then by a.
 */
public class Quaternion {

	public static final Quaternion IDENTITY = new Quaternion(0, 0, 0, 1);

	public final double x;
	public final double y;
	public final double z;
	public final double w;

	public Quaternion(double x, double y, double z, double w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	public static Quaternion fromAxisAngle(Angle angle, Vector axis) {
		return fromAxisAngle(angle, axis.x, axis.y, axis.z);
	}

	public static Quaternion fromAxisAngle(Angle angle, double axisX, double axisY, double axisZ) {
		// The axis need not be unit length: dividing sin(half) by its length normalizes it in the
		// same step, and a zero axis gives IDENTITY.
		double length = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
		if (length == 0)
			return IDENTITY;
		// 90 degrees about (0, 0, 1) gives half = pi/4 and the quaternion (0, 0, 0.7071, 0.7071).
		double half = angle.getRadians() * 0.5;
		double s = Math.sin(half) / length;
		return new Quaternion(axisX * s, axisY * s, axisZ * s, Math.cos(half));
	}

	/**
	 * The rotation held in the upper 3x3 of the matrix.
	 */
	public static Quaternion fromMatrix(Matrix m) {
		// Branches on the largest of the trace and the diagonal terms so that s stays large; the
		// identity takes the first branch with s = 0.25, giving w = 1.
		double trace = m.m11 + m.m22 + m.m33;
		double x, y, z, w;
		if (trace > 0) {
			double s = 0.5 / Math.sqrt(trace + 1);
			w = 0.25 / s;
			x = (m.m32 - m.m23) * s;
			y = (m.m13 - m.m31) * s;
			z = (m.m21 - m.m12) * s;
		} else if (m.m11 > m.m22 && m.m11 > m.m33) {
			double s = 2 * Math.sqrt(1 + m.m11 - m.m22 - m.m33);
			w = (m.m32 - m.m23) / s;
			x = 0.25 * s;
			y = (m.m12 + m.m21) / s;
			z = (m.m13 + m.m31) / s;
		} else if (m.m22 > m.m33) {
			double s = 2 * Math.sqrt(1 + m.m22 - m.m11 - m.m33);
			w = (m.m13 - m.m31) / s;
			x = (m.m12 + m.m21) / s;
			y = 0.25 * s;
			z = (m.m23 + m.m32) / s;
		} else {
			double s = 2 * Math.sqrt(1 + m.m33 - m.m11 - m.m22);
			w = (m.m21 - m.m12) / s;
			x = (m.m13 + m.m31) / s;
			y = (m.m23 + m.m32) / s;
			z = 0.25 * s;
		}
		return new Quaternion(x, y, z, w).normalize();
	}

	/**
	 * Shortest rotation that turns the direction of from onto the direction of to.
	 */
	public static Quaternion fromVectorToVector(Vector from, Vector to) {
		Vector a = from.normalize3();
		Vector b = to.normalize3();
		double dot = a.dot3(b);
		// For nearly opposite directions the cross product vanishes, so any axis perpendicular to
		// a serves for a 180-degree turn; Y is used when a lies along X.
		if (dot < -0.999999) {
			Vector axis = Vector.XAXIS.cross3(a);
			if (axis.getLength3() < 1e-6)
				axis = Vector.YAXIS.cross3(a);
			return fromAxisAngle(Angle.fromDegrees(180), axis);
		}
		Vector c = a.cross3(b);
		// Normalizing (a cross b, 1 + dot) halves the angle: X to Y gives (0, 0, 1, 1), then (0,
		// 0, 0.7071, 0.7071), 90 degrees about Z.
		return new Quaternion(c.x, c.y, c.z, 1 + dot).normalize();
	}

	public static Quaternion slerp(double t, Quaternion a, Quaternion b) {
		double dot = a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w;
		double sign = 1;
		// q and -q are the same rotation, so b is flipped to take the shorter arc.
		if (dot < 0) {
			dot = -dot;
			sign = -1;
		}
		double wa = 1 - t, wb = t;
		// Near-parallel inputs use linear weights because sin(theta) nears zero.
		if (dot < 0.9995) {
			double theta = Math.acos(dot);
			double sin = Math.sin(theta);
			wa = Math.sin((1 - t) * theta) / sin;
			wb = Math.sin(t * theta) / sin;
		}
		wb *= sign;
		return new Quaternion(wa * a.x + wb * b.x, wa * a.y + wb * b.y, wa * a.z + wb * b.z,
				wa * a.w + wb * b.w).normalize();
	}

	public Quaternion multiply(Quaternion q) {
		return new Quaternion(
				w * q.x + x * q.w + y * q.z - z * q.y,
				w * q.y - x * q.z + y * q.w + z * q.x,
				w * q.z + x * q.y - y * q.x + z * q.w,
				w * q.w - x * q.x - y * q.y - z * q.z);
	}

	public Quaternion getInverse() {
		// Conjugate over the squared norm, which also inverts quaternions that are not unit
		// length.
		double n = x * x + y * y + z * z + w * w;
		return new Quaternion(-x / n, -y / n, -z / n, w / n);
	}

	public Vector transform(Vector v) {
		return Matrix.fromQuaternion(this).transform3(v);
	}

	private Quaternion normalize() {
		double n = Math.sqrt(x * x + y * y + z * z + w * w);
		return new Quaternion(x / n, y / n, z / n, w / n);
	}
}
