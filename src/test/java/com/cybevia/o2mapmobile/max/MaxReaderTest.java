/*
 * Builds 3DS files chunk by chunk with LittleEndianWriter and reads them through
 * ElementHelper.from3DS and from3DSWrapping. square() writes an object holding a four-point square
 * with the given faces chunk. node() writes a keyframe node that names an object, its parent and
 * its position keys. write3DS nests the objects under EDIT and the nodes under KEYFRAME, both
 * inside PRIMARY. The tests check vertices, extents, material and smoothing groups, parent and
 * child nodes, dummy groups, instances and a track with two keys, many of them through the draw
 * calls one Scene frame issues.
 */
package com.cybevia.o2mapmobile.max;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cybevia.o2mapmobile.Scene;
import com.cybevia.o2mapmobile.element.Element;
import com.cybevia.o2mapmobile.element.ElementHelper;
import com.cybevia.o2mapmobile.element.Representation.RenderInfo;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.model.SandboxModel;
import com.cybevia.o2mapmobile.util.LittleEndianWriter;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;

@RunWith(RobolectricTestRunner.class)
public class MaxReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A chunk: id, length with its 6-byte header, then the content. */
	static byte[] chunk(int id, byte[]... parts) {
		// The parts are joined first, so their total length is known before the header is written.
		LittleEndianWriter content = new LittleEndianWriter();
		for (byte[] p : parts) content.bytes(p);
		byte[] c = content.toBytes();
		// The length counts the 2-byte id and the 4-byte length too, hence c.length + 6.
		return new LittleEndianWriter().shorts(id).ints(c.length + 6).bytes(c).toBytes();
	}

	static byte[] w(LittleEndianWriter w) {
		return w.toBytes();
	}

	/** Object name: a 2x2 square around (11, 1, 0), its faces chunk given. */
	static byte[] square(String name, byte[] faces) {
		byte[] mesh = chunk(MaxReader.MaxChunkID.OBJECT_MESH,
				chunk(MaxReader.MaxChunkID.POINTS, w(new LittleEndianWriter().shorts(4).floats(10, 0, 0, 12, 0, 0, 12, 2, 0, 10, 2, 0))),
				faces,
				chunk(MaxReader.MaxChunkID.MESH_MATRIX, w(new LittleEndianWriter().floats(1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0))));
		// The name is null-terminated, and the mesh chunk follows it.
		return chunk(MaxReader.MaxChunkID.OBJECT, (name + "\0").getBytes(), mesh);
	}

	/** The square's two faces. */
	static final byte[] TWO_FACES = w(new LittleEndianWriter().shorts(2, 0, 1, 2, 0, 0, 2, 3, 0));

	/** A node of the object, under the node before it or a root (hierarchy -1), moved by the first of its position keys. */
	static byte[] node(String name, int hierarchy, double... positions) {
		return node(name, null, hierarchy, positions);
	}

	/** The same, with an instance name when one is given. */
	static byte[] node(String name, String instance, int hierarchy, double... positions) {
		// Ten zero bytes, then the key count and a zero short, come before the keys.
		LittleEndianWriter track = new LittleEndianWriter().bytes(new byte[10]).shorts(positions.length / 3, 0);
		for (int i = 0; i < positions.length; i += 3)
			track.ints(i).shorts(0).floats(positions[i], positions[i + 1], positions[i + 2]);
		return chunk(MaxReader.MaxChunkID.OBJECT_NODE_TAG,
				chunk(MaxReader.MaxChunkID.OBJECT_NODE_ID, w(new LittleEndianWriter().shorts(0))),
				chunk(MaxReader.MaxChunkID.OBJECT_NODE_HDR, (name + "\0").getBytes(), w(new LittleEndianWriter().shorts(0, 0, hierarchy))),
				instance == null ? new byte[0] : chunk(MaxReader.MaxChunkID.OBJECT_NODE_INSTANCE, (instance + "\0").getBytes()),
				chunk(MaxReader.MaxChunkID.OBJECT_NODE_POS_TRACK_TAG, w(track)),
				chunk(MaxReader.MaxChunkID.OBJECT_NODE_PIVOT, w(new LittleEndianWriter().floats(0, 0, 0))));
	}

	static String write3DS(File file, byte[] objects, byte[] nodes) throws Exception {
		return new LittleEndianWriter().bytes(chunk(MaxReader.MaxChunkID.PRIMARY, chunk(MaxReader.MaxChunkID.EDIT, objects),
				chunk(MaxReader.MaxChunkID.KEYFRAME, nodes))).writeTo(file).getPath();
	}

	@Test
	public void readsObjectsAndNodesInto3DSElements() throws Exception {
		String path = write3DS(tmp.newFile("quad.3ds"), square("quad", chunk(MaxReader.MaxChunkID.FACES, TWO_FACES)), node("quad", -1, 5, 0, 0));
		List elements = ElementHelper.from3DS(path);
		assertEquals(1, elements.size());
		Element quad = ElementHelper.from3DSWrapping(path);
		assertEquals("quad", quad.getName());
		RenderInfo info = quad.getRepresentation().getRenderInfo(0);
		assertEquals(6, info.getIndices().capacity());
		// vertices are kept around the object's centre (11, 1, 0)
		assertEquals(-1.0f, info.getVertex(info.getIndex(0)).x, 1e-6);
		assertEquals(1.0f, info.getNormal(0).z, 1e-6);
		AxisAlignedBox box = (AxisAlignedBox) quad.getExtent();
		// The node's position key 5 shifts 10..12 to 15..17.
		assertEquals(15, box.minX, 1e-6);
		assertEquals(17, box.maxX, 1e-6);
		Vector moved = quad.getTransform().getTransformMatrix().transform(new Vector(10, 0, 0));
		assertEquals(15, moved.x, 1e-9);

		// A file that does not exist gives null rather than an empty list.
		assertNull(ElementHelper.from3DS(new File(tmp.getRoot(), "none.3ds").getPath()));
	}

	@Test
	public void smoothingGroupsFollowTheFaceNumbers() throws Exception {
		// faces 0-1 in material A without smoothing, faces 2-3 (the same square) in B, smoothed
		byte[] faces = chunk(MaxReader.MaxChunkID.FACES, w(new LittleEndianWriter().shorts(4, 0, 1, 2, 0, 0, 2, 3, 0, 0, 1, 2, 0, 0, 2, 3, 0)),
				chunk(MaxReader.MaxChunkID.MESH_MAT_GROUP, "A\0".getBytes(), w(new LittleEndianWriter().shorts(2, 0, 1))),
				chunk(MaxReader.MaxChunkID.MESH_MAT_GROUP, "B\0".getBytes(), w(new LittleEndianWriter().shorts(2, 2, 3))),
				chunk(MaxReader.MaxChunkID.SMOOTH_GROUP, w(new LittleEndianWriter().ints(0, 0, 1, 1))));
		Element quad = ElementHelper.from3DSWrapping(write3DS(tmp.newFile("groups.3ds"), square("quad", faces), node("quad", -1, 0, 0, 0)));
		// Material A's two faces are unsmoothed, so each keeps its own three vertices, 6 in all.
		assertEquals(6, quad.getRepresentation().getRenderInfo(0).getVertices().capacity() / 3);
		// B's faces share smoothing group 1, so they share the square's four corners.
		assertEquals(4, quad.getRepresentation().getRenderInfo(1).getVertices().capacity() / 3);
	}

	@Test
	public void aChildNodeIsDrawnOnceUnderItsParent() throws Exception {
		byte[] objects = new LittleEndianWriter().bytes(square("a", chunk(MaxReader.MaxChunkID.FACES, TWO_FACES)))
				.bytes(square("b", chunk(MaxReader.MaxChunkID.FACES, TWO_FACES))).toBytes();
		// b's hierarchy 0 places it under a, the first node.
		byte[] nodes = new LittleEndianWriter().bytes(node("a", -1, 0, 0, 0)).bytes(node("b", 0, 0, 5, 0)).toBytes();
		String path = write3DS(tmp.newFile("tree.3ds"), objects, nodes);
		// b hangs under a, so only one top-level element comes back.
		assertEquals(1, ElementHelper.from3DS(path).size());
		SandboxModel model = new SandboxModel("tree");
		model.addElement("tree", ElementHelper.from3DSWrapping(path));
		// Two draw calls: a and b are each drawn once.
		assertEquals(2, new Scene().frame(model).getNumDrawCalls());
	}

	@Test
	public void aNodeMovedOffTheOriginIsDrawnWhereItsChildIs() throws Exception {
		// a group at (100, 0, 0) holding "a" at its own origin; "plate" at the origin holding "sign" at (50, 0, 0)
		byte[] objects = new LittleEndianWriter().bytes(square("a", chunk(MaxReader.MaxChunkID.FACES, TWO_FACES)))
				.bytes(square("plate", chunk(MaxReader.MaxChunkID.FACES, TWO_FACES)))
				.bytes(square("sign", chunk(MaxReader.MaxChunkID.FACES, TWO_FACES))).toBytes();
		byte[] nodes = new LittleEndianWriter().bytes(node("$$$DUMMY", -1, 100, 0, 0)).bytes(node("a", 0, 0, 0, 0))
				.bytes(node("plate", -1, 0, 0, 0)).bytes(node("sign", 2, 50, 0, 0)).toBytes();
		List elements = ElementHelper.from3DS(write3DS(tmp.newFile("groups.3ds"), objects, nodes));
		SandboxModel model = new SandboxModel("groups");
		model.addElement("group", (Element) elements.get(0));
		model.addElement("plate", (Element) elements.get(1));
		Scene scene = new Scene();
		scene.camera.setDistance(500);
		// From distance 500 all three squares are drawn; the dummy group has no mesh of its own.
		assertEquals(3, scene.frame(model).getNumDrawCalls());
		scene.camera.setDistance(20);
		// the squares sit at 10..12, 0..2 in their nodes
		scene.camera.setLookAtPosition(new Vector(111, 1, 0));
		assertEquals(1, scene.frame(model).getNumDrawCalls());
		// the plate is drawn with its child, its extent covering both
		scene.camera.setLookAtPosition(new Vector(61, 1, 0));
		// 61 is sign's centre, 50 + 11.
		assertEquals(2, scene.frame(model).getNumDrawCalls());
	}

	@Test
	public void instancesShowTheirObjectUnderTheirOwnNames() throws Exception {
		byte[] nodes = new LittleEndianWriter().bytes(node("a", "a1", -1, 0, 0, 0)).bytes(node("a", "a2", -1, 0, 5, 0))
				.bytes(node("$$$DUMMY", "group", -1, 0, 0, 0)).toBytes();
		List elements = ElementHelper.from3DS(write3DS(tmp.newFile("instances.3ds"), square("a", chunk(MaxReader.MaxChunkID.FACES, TWO_FACES)), nodes));
		SandboxModel model = new SandboxModel("instances");
		for (int i = 0; i < 3; i++)
			model.addElement(((Element) elements.get(i)).getName(), (Element) elements.get(i));
		// Each element takes its node's instance name, the dummy included.
		assertEquals(new java.util.HashSet<Object>(java.util.Arrays.asList("a1", "a2", "group")), model.getKeys());
		// Only a1 and a2 show the mesh, so two draw calls.
		assertEquals(2, new Scene().frame(model).getNumDrawCalls());
	}

	@Test
	public void anEmptyGroupIsLeftOutUnderADistanceCheck() throws Exception {
		byte[] nodes = new LittleEndianWriter().bytes(node("a", -1, 0, 0, 0)).bytes(node("$$$DUMMY", -1, 0, 0, 0)).toBytes();
		SandboxModel model = new SandboxModel("empty");
		model.addElement("file", ElementHelper.from3DSWrapping(write3DS(tmp.newFile("empty.3ds"), square("a", chunk(MaxReader.MaxChunkID.FACES, TWO_FACES)), nodes)));
		model.setElementVisibleDistanceSquared(0, 1e6);
		// Only the square is drawn.
		assertEquals(1, new Scene().frame(model).getNumDrawCalls());
	}

	@Test
	public void aTrackWithTwoKeysGivesItsFirstKey() throws Exception {
		// The second key (9, 9, 9) must not move the node.
		final String path = write3DS(tmp.newFile("keys.3ds"),
				square("quad", chunk(MaxReader.MaxChunkID.FACES, TWO_FACES)), node("quad", -1, 5, 0, 0, 9, 9, 9));
		final Element[] quad = new Element[1];
		// read aside, as a reader lost in the track never returns
		Thread reading = new Thread(() -> quad[0] = ElementHelper.from3DSWrapping(path));
		// As a daemon, a reader that never returns cannot keep the run alive, and the join gives
		// up after 20 seconds.
		reading.setDaemon(true);
		reading.start();
		reading.join(20000);
		assertNotNull("the reader returned", quad[0]);
		// The first key 5 moves x 10 to 15, just as a single key does.
		assertEquals(15, quad[0].getTransform().getTransformMatrix().transform(new Vector(10, 0, 0)).x, 1e-9);
	}
}
