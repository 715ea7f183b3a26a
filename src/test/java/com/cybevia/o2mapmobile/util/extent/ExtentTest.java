/*
 * Checks the axis-aligned box against rays, frustum planes and single planes. It also checks the
 * box's bounds after a transform and after merging two boxes.
 */
package com.cybevia.o2mapmobile.util.extent;

import static org.junit.Assert.*;

import org.junit.Test;

import com.cybevia.o2mapmobile.Frustum;
import com.cybevia.o2mapmobile.geometry.Angle;
import com.cybevia.o2mapmobile.geometry.Line;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Plane;
import com.cybevia.o2mapmobile.geometry.Vector;

public class ExtentTest {

	private final AxisAlignedBox box = new AxisAlignedBox(0, 10, 0, 10, 0, 10);

	@Test
	public void rayHitsOnlyTheBoxAheadOfIt() {
		assertTrue(box.intersects(new FastRay(new Vector(-5, 5, 5), new Vector(1, 0, 0))));
		assertTrue(box.intersects(new FastRay(new Vector(20, 20, 20), new Vector(-1, -1, -1))));
		assertTrue(box.intersects(new FastRay(new Vector(5, 5, 50), new Vector(0, 0, -1))));
		assertFalse(box.intersects(new FastRay(new Vector(-5, 5, 5), new Vector(-1, 0, 0))));
		// Starting at y = 20 and rising, this ray never comes down to the box's y range of 0 to
		// 10.
		assertFalse(box.intersects(new FastRay(new Vector(-5, 20, 5), new Vector(1, 0.1, 0))));
		assertFalse(box.intersects(new FastRay(new Vector(5, 5, 50), new Vector(0, 0, 1))));
		assertFalse(box.intersects(new Line(new Vector(-5, 5, 5), new Vector(1, 0, 0))));
	}

	@Test
	public void boxAgainstFrustumPlanes() {
		// x >= -1, x <= 20, z >= 0.5
		Frustum frustum = new Frustum(new Plane(1, 0, 0, 1), new Plane(-1, 0, 0, 20), new Plane(0, 0, 1, -0.5));
		assertTrue(box.intersects(frustum));
		assertTrue(frustum.contains(new Vector(5, 5, 5)));
		assertFalse(frustum.contains(new Vector(5, 5, 0)));
		assertFalse(new AxisAlignedBox(21, 30, 0, 1, 0, 1).intersects(frustum));
		// Plane z + 1 = 0 leaves the whole box on its positive side (1), z = 5 cuts through it
		// (0), and z = 11 has it entirely behind (-1).
		assertEquals(1, box.intersect(new Plane(0, 0, 1, 1)));
		assertEquals(0, box.intersect(new Plane(0, 0, 1, -5)));
		assertEquals(-1, box.intersect(new Plane(0, 0, 1, -11)));
	}

	@Test
	public void transformAndMergeGrowTheBounds() {
		Matrix m = Matrix.fromTranslation(100, 0, 0).multiply(Matrix.fromRotationZ(Angle.fromDegrees(90)));
		// Rotation acts first: (x, y) turns into (-y, x), giving x from -10 to 0, and the shift of
		// 100 makes that 90 to 100.
		AxisAlignedBox moved = (AxisAlignedBox) box.transform(m);
		assertEquals(90, moved.minX, 1e-9);
		assertEquals(100, moved.maxX, 1e-9);
		assertEquals(0, moved.minY, 1e-9);
		assertEquals(10, moved.maxY, 1e-9);

		AxisAlignedBox merged = new AxisAlignedBox();
		assertFalse(merged.isInitialized());
		merged.update(box);
		merged.update(moved);
		assertEquals("(0.0, 100.0, 0.0, 10.0, 0.0, 10.0, )", merged.toString());
		// Half the diagonal of the merged 100 by 10 by 10 box.
		assertEquals(Math.sqrt(100 * 100 + 100 + 100) / 2, merged.getRadius(), 1e-9);
		// (50,10,0) sits on the y and z faces, so faces count as inside.
		assertTrue(merged.contain(new Vector(50, 10, 0)));
	}
}
