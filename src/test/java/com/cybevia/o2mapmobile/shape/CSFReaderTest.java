/*
 * Writes a little-endian file of three records to a temporary folder and reads it back. It checks
 * the record count, field lookup, decoded point, polyline and polygon geometry with their values,
 * and that missing paths give no reader. The helpers build the header and field descriptor, then
 * records that wrap a geometry blob and a UTF-16LE value.
 */
package com.cybevia.o2mapmobile.shape;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSFReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Record layout: the int total length of the record, counting these 10 header bytes, then the
	 * geometry length, the value's byte length as a short, and both payloads.
	 */
	private static byte[] record(byte[] geometry, String value) {
		byte[] v = value.getBytes(StandardCharsets.UTF_16LE);
		ByteBuffer b = le(8 + 2 + geometry.length + v.length);
		b.putInt(b.capacity()).putInt(geometry.length).putShort((short) v.length).put(geometry).put(v);
		return b.array();
	}

	/** type, then envelope, parts, points, part sizes, raw x/y pairs and, with Z, raw z values. */
	private static byte[] shape(int type, int[] partSizes, int[] xy, int[] z) {
		// 25 fixed bytes: the type byte, four envelope ints, part count and point count; the 0x80
		// bit on the type marks that z values follow the x/y pairs.
		ByteBuffer b = le(1 + 24 + 4 * partSizes.length + 4 * xy.length + (z == null ? 0 : 4 * z.length));
		b.put((byte) (type | (z == null ? 0 : 0x80))).putInt(0).putInt(0).putInt(0).putInt(0);
		b.putInt(partSizes.length).putInt(xy.length / 2);
		for (int n : partSizes) b.putInt(n);
		for (int n : xy) b.putInt(n);
		if (z != null) for (int n : z) b.putInt(n);
		return b.array();
	}

	private File writeFile(String fieldName) throws Exception {
		ByteBuffer h = le(101);
		h.put((byte) 1).putShort((short) 2020).put((byte) 1).put((byte) 2).putShort((short) 0);
		for (double d : new double[] { 0, 10, 0, 20, 0, 0, 1000, 2000, 100, 0 }) h.putDouble(d);
		// 101 equals the header's own length and 3 the record count asserted below. One 67-byte
		// field descriptor follows: a zero-padded 64-byte UTF-16LE name, then the type byte at
		// offset 64.
		h.putShort((short) 101).putInt(3).putInt(1).putInt(0);
		byte[] field = new byte[67];
		byte[] name = fieldName.getBytes(StandardCharsets.UTF_16LE);
		System.arraycopy(name, 0, field, 0, name.length);
		field[64] = 'C';
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(h.array());
		out.write(field);
		// Type 1 with the z bit: raw 150, -250 and 5000 are expected back as 1001.5, 1997.5 and
		// 5.0.
		out.write(record(le(13).put((byte) 0x81).putInt(150).putInt(-250).putInt(5000).array(), "pt"));
		out.write(record(shape(3, new int[] { 2, 2 }, new int[] { 0, 0, 100, 0, 0, 100, 0, 200 }, null), "road"));
		out.write(record(shape(4, new int[] { 4 }, new int[] { 0, 0, 100, 0, 100, 100, 0, 0 }, new int[] { 1000, 2000, 3000, 1000 }), "lot"));
		File f = tmp.newFile(fieldName + ".csf");
		Files.write(f.toPath(), out.toByteArray());
		return f;
	}

	@Test
	public void readsPointsPolylinesAndPolygonsWithFields() throws Exception {
		CSFReader reader = CSFReader.getReader(writeFile("NAME").getPath());
		assertTrue(reader.open());
		assertEquals(3, reader.getCount());
		assertEquals("NAME", reader.getFieldName(0));
		assertEquals(0, reader.getFieldIndex("name"));

		reader.moveFirst();
		Point p = (Point) reader.getGeometry();
		assertEquals(1001.5, p.x, 1e-9);
		assertEquals(1997.5, p.y, 1e-9);
		assertEquals(5.0, p.z, 1e-9);
		assertEquals("pt", reader.getFieldValue(0));

		reader.moveNext();
		Polyline line = (Polyline) reader.getGeometry();
		assertEquals(2, line.getNumParts());
		assertEquals(1001.0, line.getPart(0).getEndPoint().x, 1e-9);
		assertEquals(2002.0, line.getPart(1).getEndPoint().y, 1e-9);
		// Each part is 100 raw units long, 1.0 once scaled, so the two parts sum to 2.0.
		assertEquals(2.0, line.getLength(), 1e-9);
		assertEquals("road", reader.getFieldValue(0));

		reader.moveNext();
		Polygon polygon = (Polygon) reader.getGeometry();
		assertEquals(4, polygon.getPart(0).getNumPoints());
		assertEquals(2.0, polygon.getPart(0).data[1].z, 1e-9);
		// The envelope ints written by shape are all zero, so 1001.0 has to come from the scaled x
		// of the points.
		assertEquals(1001.0, polygon.getEnvelope().maxX, 1e-9);
		assertEquals("lot", reader.getFieldValue(0));

		reader.moveNext();
		// Moving past the last record leaves the reader on it.
		assertEquals("lot", reader.getFieldValue(0));
		reader.close();

		// a name that fills all 64 of its bytes has no terminator
		reader = CSFReader.getReader(writeFile("ABCDEFGHIJKLMNOPQRSTUVWXYZ012345").getPath());
		assertTrue(reader.open());
		assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ012345", reader.getFieldName(0));
	}

	@Test
	public void missingFileGivesNoReader() {
		assertNull(CSFReader.getReader(new File(tmp.getRoot(), "none.csf").getPath()));
		assertNull(CSFReader.getReader(null));
	}
}
