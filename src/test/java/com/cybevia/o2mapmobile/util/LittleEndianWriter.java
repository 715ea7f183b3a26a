/*
 * Collects values in memory in call order, writing each number little-endian at its own width.
 * Chained calls thus lay out a binary file field by field before toBytes or writeTo hand over all
 * of it.
 */
package com.cybevia.o2mapmobile.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Builds the little-endian binary files that the readers under test take in. */
public class LittleEndianWriter {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private LittleEndianWriter put(ByteBuffer b) {
		// Only bytes up to position are copied, which are exactly those put into the buffer.
		out.write(b.array(), 0, b.position());
		return this;
	}

	private static ByteBuffer le(int n) {
		return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
	}

	public LittleEndianWriter ints(int... v) {
		for (int i : v) put(le(4).putInt(i));
		return this;
	}

	public LittleEndianWriter shorts(int... v) {
		// Each int is cut to its low 16 bits, so 65537 is written as 1.
		for (int i : v) put(le(2).putShort((short) i));
		return this;
	}

	public LittleEndianWriter floats(double... v) {
		for (double d : v) put(le(4).putFloat((float) d));
		return this;
	}

	public LittleEndianWriter doubles(double... v) {
		for (double d : v) put(le(8).putDouble(d));
		return this;
	}

	public LittleEndianWriter bools(boolean... v) {
		for (boolean b : v) out.write(b ? 1 : 0);
		return this;
	}

	public LittleEndianWriter bytes(byte[] b) {
		out.write(b, 0, b.length);
		return this;
	}

	public byte[] toBytes() {
		return out.toByteArray();
	}

	public File writeTo(File file) throws IOException {
		Files.write(file.toPath(), toBytes());
		return file;
	}
}
