package com.cybevia.o2mapmobile.max;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cybevia.o2mapmobile.element.Element;
import com.cybevia.o2mapmobile.element.ElementHelper;
import com.cybevia.o2mapmobile.element.Representation.RenderInfo;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.util.LittleEndianWriter;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;

@RunWith(RobolectricTestRunner.class)
public class MaxReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A chunk: id, length with its 6-byte header, then the content. */
	static byte[] chunk(int id, byte[]... parts) {
		LittleEndianWriter content = new LittleEndianWriter();
		for (byte[] p : parts) content.bytes(p);
		byte[] c = content.toBytes();
		return new LittleEndianWriter().shorts(id).ints(c.length + 6).bytes(c).toBytes();
	}

	static byte[] w(LittleEndianWriter w) {
		return w.toBytes();
	}

	/** Object "quad": a 2x2 square of two faces around (11, 1, 0), and a node moving it by (5, 0, 0). */
	static File write3DS(File file) throws Exception {
		byte[] mesh = chunk(MaxReader.MaxChunkID.OBJECT_MESH,
				chunk(MaxReader.MaxChunkID.POINTS, w(new LittleEndianWriter().shorts(4).floats(10, 0, 0, 12, 0, 0, 12, 2, 0, 10, 2, 0))),
				chunk(MaxReader.MaxChunkID.FACES, w(new LittleEndianWriter().shorts(2, 0, 1, 2, 0, 0, 2, 3, 0))),
				chunk(MaxReader.MaxChunkID.MESH_MATRIX, w(new LittleEndianWriter().floats(1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0))));
		byte[] edit = chunk(MaxReader.MaxChunkID.EDIT, chunk(MaxReader.MaxChunkID.OBJECT, "quad\0".getBytes(), mesh));
		byte[] node = chunk(MaxReader.MaxChunkID.OBJECT_NODE_TAG,
				chunk(MaxReader.MaxChunkID.OBJECT_NODE_ID, w(new LittleEndianWriter().shorts(0))),
				chunk(MaxReader.MaxChunkID.OBJECT_NODE_HDR, "quad\0".getBytes(), w(new LittleEndianWriter().shorts(0, 0, -1))),
				chunk(MaxReader.MaxChunkID.OBJECT_NODE_PIVOT, w(new LittleEndianWriter().floats(0, 0, 0))),
				chunk(MaxReader.MaxChunkID.OBJECT_NODE_POS_TRACK_TAG, new byte[10], w(new LittleEndianWriter().shorts(1, 0, 0).ints(0).floats(5, 0, 0))));
		return new LittleEndianWriter().bytes(chunk(MaxReader.MaxChunkID.PRIMARY, edit, chunk(MaxReader.MaxChunkID.KEYFRAME, node))).writeTo(file);
	}

	@Test
	public void readsObjectsAndNodesInto3DSElements() throws Exception {
		String path = write3DS(tmp.newFile("quad.3ds")).getPath();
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
		assertEquals(15, box.minX, 1e-6);
		assertEquals(17, box.maxX, 1e-6);
		Vector moved = quad.getTransform().getTransformMatrix().transform(new Vector(10, 0, 0));
		assertEquals(15, moved.x, 1e-9);

		assertNull(ElementHelper.from3DS(new File(tmp.getRoot(), "none.3ds").getPath()));
	}
}
