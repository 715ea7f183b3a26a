/*
 * Tessellates a square with a square hole through ElementHelper.planeFromPolygon and checks that
 * the triangles cover just the ring at the plane's height. The test sums triangle areas read
 * through the index buffer and rejects any triangle whose centroid falls in the hole.
 */
package com.cybevia.o2mapmobile.element;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cybevia.o2mapmobile.element.Representation.Coords;
import com.cybevia.o2mapmobile.element.Representation.RenderInfo;
import com.cybevia.o2mapmobile.shape.Polygon;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;

@RunWith(RobolectricTestRunner.class)
public class PolygonTessellationTest {

	@Test
	public void polygonWithAHoleCoversTheRingAndLeavesTheHole() {
		Polygon polygon = new Polygon();
		polygon.makeParts(2);
		// Each ring repeats its first point at the end to close it.
		polygon.setParts(0, ElementHelperTest.points(0, 0, 10, 0, 10, 10, 0, 10, 0, 0));
		polygon.setParts(1, ElementHelperTest.points(4, 4, 4, 6, 6, 6, 6, 4, 4, 4));
		polygon.updateEnvelope();
		Element plane = ElementHelper.planeFromPolygon(polygon, 2, Color.GRAY, Color.GRAY, Color.GRAY, false);
		RenderInfo info = plane.getChild(0).getRepresentation().getRenderInfo(0);
		int n = info.getIndices().capacity();
		// Eight corners and one hole give 8 + 2 × 1 − 2 = 8 triangles, so 24 indices.
		assertEquals(8 * 3, n);
		// the triangles share the rings' eight corners
		assertEquals(8, info.getVertices().capacity() / 3);
		double area = 0;
		for (int i = 0; i < n; i += 3) {
			Coords a = info.getVertex(info.getIndex(i)), b = info.getVertex(info.getIndex(i + 1)), c = info.getVertex(info.getIndex(i + 2));
			// Every vertex sits at height 2, the value passed to planeFromPolygon.
			assertEquals(2.0f, a.z, 0);
			// Half the absolute cross product of two edges is the triangle's area, whatever its
			// winding.
			area += Math.abs((b.x - a.x) * (c.y - a.y) - (c.x - a.x) * (b.y - a.y)) / 2;
			float cx = (a.x + b.x + c.x) / 3, cy = (a.y + b.y + c.y) / 3;
			assertFalse("triangle inside the hole", cx > 4 && cx < 6 && cy > 4 && cy < 6);
		}
		// The outer square's 100 less the 2 by 2 hole's 4.
		assertEquals(100 - 4, area, 1e-4);
		// the extent stands at the plane's height
		assertEquals(2, ((AxisAlignedBox) plane.getChild(0).getExtent()).getMaxZ(), 0);
	}
}
