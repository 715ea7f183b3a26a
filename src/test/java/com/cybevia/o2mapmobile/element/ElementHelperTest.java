/*
 * Builds meshes with ElementHelper's factories and checks their vertex and index buffers, their
 * winding and what a SandboxModel draws of them in a Scene frame. Small helpers turn flat
 * coordinates into Points, reach a RenderInfo of an element or of one of its children, and read
 * vertices through the index buffer. With these the tests compute normals, distances and counts
 * from the buffers themselves. What gets drawn is judged from the frame's Statistics and from the
 * draw records ShadowGLES20Buffers collects. One test sets the static ElementHelper.g_bVB flag and
 * turns it back off in a finally block, because the flag outlives the test.
 */
package com.cybevia.o2mapmobile.element;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.graphics.Typeface;
import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.Scene;
import com.cybevia.o2mapmobile.Statistics;
import com.cybevia.o2mapmobile.element.Representation.RenderInfo;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.model.SandboxModel;
import com.cybevia.o2mapmobile.shape.Points;
import com.cybevia.o2mapmobile.shape.Polygon;
import com.cybevia.o2mapmobile.shape.Polyline;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;
import com.cybevia.stubs.ShadowGLES20Buffers;

@RunWith(RobolectricTestRunner.class)
public class ElementHelperTest {

	/**
	 * Takes x, y pairs and sets each z to 0. A trailing odd value is dropped by the integer
	 * division, and the envelope is updated only after every point is set.
	 */
	static Points points(double... xy) {
		Points p = new Points();
		p.makePoints(xy.length / 2);
		for (int i = 0; i < xy.length / 2; i++)
			p.setPoint(i, xy[2 * i], xy[2 * i + 1], 0);
		p.updateEnvelope();
		return p;
	}

	/**
	 * A negative child selects the element itself; otherwise the child at that position supplies
	 * the representation.
	 */
	static RenderInfo info(Element e, int child, int index) {
		return (child < 0 ? e : e.getChild(child)).getRepresentation().getRenderInfo(index);
	}

	static Material material() {
		Material m = new Material();
		m.setUseLight(true);
		return m;
	}

	/**
	 * Resolves the index-buffer entry first, so the vertex is the one the triangle at that
	 * position uses.
	 */
	static Vector vertex(RenderInfo info, int index) {
		Representation.Coords c = info.getVertex(info.getIndex(index));
		return new Vector(c.x, c.y, c.z);
	}

	/** Every triangle's normal, by its winding, points away from the centre: seen from outside, none is culled. */
	static void assertFacesOutward(RenderInfo info, Vector centre) {
		// Steps by three, so the index buffer is read as a plain triangle list.
		for (int i = 0; i < info.getIndices().capacity(); i += 3) {
			Vector a = vertex(info, i), b = vertex(info, i + 1), c = vertex(info, i + 2);
			// The cross product of the two edges from a follows the winding: counterclockwise
			// corners give a normal toward the viewer.
			Vector normal = b.subtract3(a).cross3(c.subtract3(a));
			// The centroid minus the centre points outward, so a positive dot with the normal
			// means the triangle faces away from the centre.
			Vector out = a.add3(b).add3(c).multiply3(1.0 / 3).subtract3(centre);
			assertTrue("triangle " + i / 3 + " faces inward", normal.dot3(out) > 0);
		}
	}

	@Test
	public void closedMeshesFaceOutwardWithoutGaps() {
		RenderInfo pyramid = info(ElementHelper.quadPyramidFromPoint(0, 0, 0, 2, 2, 4, Color.WHITE, Color.WHITE, Color.WHITE, true), -1, 0);
		assertFacesOutward(pyramid, new Vector(0, 0, 2));

		RenderInfo sphere = info(ElementHelper.fromSphere(10, 16, 6, material()), -1, 0);
		assertFacesOutward(sphere, new Vector(0, 0, 0));
		// a ring closes: its last vertex is its first
		Representation.Coords first = sphere.getVertex(1), last = sphere.getVertex(17);
		assertEquals(0, new Vector(first.x, first.y, first.z).distanceTo3(new Vector(last.x, last.y, last.z)), 1e-4);
	}

	@Test
	public void factoriesBuildMeshesThatASandboxModelDraws() {
		Element sphere = ElementHelper.fromSphere(10, 8, 4, material());
		RenderInfo s = info(sphere, -1, 0);
		// 29 fits two poles and three closed rings of nine vertices (8 segments plus the repeated
		// first), and every vertex must lie at radius 10.
		assertEquals(29, s.getVertices().capacity() / 3);
		for (int i = 0; i < 29; i++) {
			Representation.Coords c = s.getVertex(i);
			assertEquals(10, Math.sqrt(c.x * c.x + c.y * c.y + c.z * c.z), 1e-4);
		}

		Element circle = ElementHelper.fromCircle(5, 5, false, material());
		// Five segments give six vertices and six indices; drawn as a fan, six indices make the
		// four triangles counted below.
		assertEquals(6, info(circle, -1, 0).getVertices().capacity() / 3);
		assertEquals(6, info(circle, -1, 0).getIndices().capacity());
		Element circleLine = ElementHelper.fromCircleLine(5, 5, 2, false, material());
		assertEquals(5, info(circleLine, -1, 0).getVertices().capacity() / 3);

		Polyline polyline = new Polyline();
		polyline.makeParts(1);
		polyline.setParts(0, points(0, 0, 10, 0, 10, 10));
		Element line = ElementHelper.fromPolyline(polyline, 1, 2, Color.RED, true, false);
		assertEquals(3, info(line, 0, 0).getVertices().capacity() / 3);
		// The points were given at z 0, so the last vertex's z of 1 comes from the factory.
		assertEquals(1.0f, info(line, 0, 0).getVertex(2).z, 0);
		Element wall = ElementHelper.wallFromPolyline(polyline, 5, Color.GRAY, Color.GRAY, Color.GRAY, true);
		assertNotNull(wall);

		Element pyramid = ElementHelper.quadPyramidFromPoint(0, 0, 0, 2, 2, 4, Color.WHITE, Color.WHITE, Color.WHITE, true);
		assertEquals(5, info(pyramid, -1, 0).getVertices().capacity() / 3);
		// 18 indices make six triangles, the 6 in the triangle count below.
		assertEquals(18, info(pyramid, -1, 0).getIndices().capacity());

		Element triangles = ElementHelper.fromTriangleList(Arrays.asList(pyramid), Color.BLUE, Color.BLUE, Color.BLUE, true);
		assertEquals(18, info(triangles, -1, 0).getIndices().capacity());
		Element strips = ElementHelper.fromLineStripList(new ArrayList(Arrays.asList(line)), 2, Color.GREEN, false);
		assertNotNull(strips);

		Element pipe = ElementHelper.fromLinePipe(points(0, 0, 10, 0, 10, 10), 1, 1, 8, 1, material());
		assertNotNull(pipe);

		Element bound = ElementHelper.fromBoundLine(new AxisAlignedBox(0, 1, 0, 1, 0, 1), 1, Color.BLACK, true);
		// 24 indices are 12 separate line segments, the 12 in the line count below.
		assertEquals(24, info(bound, -1, 0).getIndices().capacity());

		BillboardElement image = ElementHelper.fromImageBillboard(new Vector(0, 0, 0), 4, 2, false, "missing.png");
		BillboardElement text = ElementHelper.fromTextBillboard(new Vector(5, 0, 0), 4, 2, false, "A", 12, Typeface.DEFAULT, Color.BLACK);

		SandboxModel model = new SandboxModel("scene");
		Element[] all = { sphere, circle, line, pyramid, bound, image, text };
		for (int i = 0; i < all.length; i++)
			model.addElement("e" + i, all[i]);
		Scene scene = new Scene();
		// Cleared so the GL_LINES check below sees only this frame's draws.
		ShadowGLES20Buffers.draws.clear();
		Statistics stats = scene.frame(model);
		// one call each; triangles: sphere, circle fan (6 indices), pyramid, and the two billboard quads
		assertEquals(7, stats.getNumDrawCalls());
		// The pyramid's 18 indices give the 6, and each billboard quad gives 2.
		assertEquals(s.getIndices().capacity() / 3 + 4 + 6 + 2 + 2, stats.getNumTriangles());
		// The box's 12 edges plus 2 segments joining the polyline's three points.
		assertEquals(12 + 2, stats.getNumLines());
		// the bound line's flag is about depth, not light: no line is lit
		for (java.util.Map<String, float[]> draw : ShadowGLES20Buffers.draws)
			if (draw.get("mode")[0] == GLES20.GL_LINES)
				assertEquals(0, draw.get("uUseLight")[0], 0);

		model.setHidden(true);
		assertEquals(0, scene.frame(model).getNumDrawCalls());
		model.setHidden(false);
		// A look-at 5000 units away leaves every element out of view, so none is drawn.
		scene.camera.setLookAtPosition(new Vector(5000, 0, 0));
		assertEquals(0, scene.frame(model).getNumDrawCalls());
	}

	/** Vertices first to last as vectors. */
	static Vector[] vertices(RenderInfo info) {
		// Three floats per vertex, so the vertex count is the buffer capacity over three.
		Vector[] v = new Vector[info.getVertices().capacity() / 3];
		for (int i = 0; i < v.length; i++) {
			Representation.Coords c = info.getVertex(i);
			v[i] = new Vector(c.x, c.y, c.z);
		}
		return v;
	}

	@Test
	public void pipesFollowTheirLine() {
		// a 45 degree bend: the last ring stands round the end point, square to the last leg
		double s = Math.sqrt(0.5);
		// s is the cosine and sine of 45 degrees, so the last leg runs 10 units from (10, 0) along
		// (s, s).
		Vector[] bent = vertices(info(ElementHelper.fromLinePipe(points(0, 0, 10, 0, 10 + 10 * s, 10 * s), 1, 1, 8, 5, material()), -1, 0));
		Vector end = new Vector(10 + 10 * s, 10 * s, 1), leg = new Vector(s, s, 0);
		// The eight vertices before the last form the end ring. Each must lie 0.5 from the end
		// point raised to z 1 and have no component along the leg.
		for (int i = bent.length - 9; i < bent.length - 1; i++) {
			assertEquals(0.5, bent[i].distanceTo3(end), 1e-3);
			assertEquals(0, bent[i].subtract3(end).dot3(leg), 1e-3);
		}
		// three points on one line, whose unit legs' dot rounds past 1, make a straight pipe: caps and three rings
		assertEquals(1 + 8 + 8 + 8 + 1, info(ElementHelper.fromLinePipe(points(0, 0, 3, 3, 6, 6), 1, 1, 8, 5, material()), -1, 0).getVertices().capacity() / 3);
		// a turn back whose offset legs miss each other breaks the pipe with caps: a normal for every vertex
		RenderInfo broken = info(ElementHelper.fromLinePipe(points(0, 0, 10, 0, 9, 0.2), 1, 1, 8, 5, material()), -1, 0);
		// Equal capacities mean the normal buffer was filled for the cap vertices as well.
		assertEquals(broken.getVertices().capacity(), broken.getNormals().capacity());
	}

	@Test
	public void aTargetSizedBillboardKeepsItsDrawnSizeWhenMoved() {
		BillboardElement sign = ElementHelper.fromImageBillboard(new Vector(0, 0, 0), 1, 1, false, "missing.png");
		sign.setTargetSize(32, 32);
		SandboxModel model = new SandboxModel("signs");
		model.addElement("sign", sign);
		new Scene().frame(model);
		double drawn = sign.getExtent().getRadius();
		// Moving the sign must keep the extent radius set by the first frame from the target size.
		sign.setCenterBottom(new Vector(0, 0, 0));
		assertEquals(drawn, sign.getExtent().getRadius(), 1e-9);
	}

	static int nextBufferId() {
		// Generates one buffer name; the tests read a gap between two such calls as buffers
		// generated in between.
		int[] id = new int[1];
		GLES20.glGenBuffers(1, id, 0);
		return id[0];
	}

	@Test
	public void anOctreeOfElementsInOnePlaceBuildsDrawsAndUpdates() {
		// The flag is on only while the spheres are made, so later tests see its default.
		ElementHelper.g_bVB = true;
		OctreeElement tree = new OctreeElement();
		try {
			for (int i = 0; i < 4; i++)
				tree.addElement(ElementHelper.fromSphere(1, 8, 4, material()));
		} finally {
			ElementHelper.g_bVB = false;
		}
		// A null element is accepted and must not break building or drawing.
		tree.addElement(null);
		tree.build(2); // four spheres in one place can't be divided
		SandboxModel model = new SandboxModel("tree");
		model.addElement("tree", tree);
		Scene scene = new Scene();
		// One draw call per sphere, all kept in the one leaf.
		assertEquals(4, scene.frame(model).getNumDrawCalls());

		// a new GL context: the spheres in the leaves make their buffers again
		scene.dc.setModelDrawMode(DrawContext.ModelDrawMode.UPDATE_CONTEXT);
		model.draw(scene.dc);
		int before = nextBufferId();
		scene.frame(model);
		// A gap above one means the frame itself generated buffers.
		assertTrue(nextBufferId() - before > 1);
	}
}
