package com.cybevia.o2mapmobile;

import com.cybevia.o2mapmobile.geometry.Plane;
import com.cybevia.o2mapmobile.geometry.Vector;

/**
 * Volume bounded by planes whose normals point inward: a point is inside when it lies on the
 * positive side of every plane.
 */
public class Frustum {

	private final Plane[] planes;

	public Frustum(Plane... planes) {
		this.planes = planes;
	}

	public Plane[] getAllPlanes() {
		return planes;
	}

	public boolean contains(Vector point) {
		for (Plane plane : planes) {
			Vector n = plane.getNormal();
			if (n.dot3(point) + n.w < 0)
				return false;
		}
		return true;
	}
}
