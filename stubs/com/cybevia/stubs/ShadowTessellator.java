/*
 * Stand-in for the native tess-jni library behind com.cybevia.opengl.tess.Tessellator, as a
 * Robolectric shadow (registered in robolectric.properties). The triangulation is earcut4j's.
 */
package com.cybevia.stubs;

import com.cybevia.opengl.tess.Tessellator;

import earcut4j.Earcut;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Tessellator.class)
public class ShadowTessellator {

	/** Replaces the static initializer, which loads the native library. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/**
	 * vertices holds x, y, z floats; indices holds the first vertex of each ring, the outer ring
	 * first and holes after it. The answer is serialized in native order as buildResult reads it:
	 * vertex count, extra vertex count (none), primitive count, then one GL_TRIANGLES primitive
	 * as mode, index count and its short indices.
	 */
	@Implementation
	protected ByteBuffer tessellate(ByteBuffer vertices, ByteBuffer vIndices) {
		FloatBuffer v = vertices.duplicate().order(ByteOrder.nativeOrder()).asFloatBuffer();
		ShortBuffer rings = vIndices.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer();
		int vertexCount = vertices.capacity() / 12;
		double[] data = new double[vertexCount * 3];
		for (int i = 0; i < data.length; i++)
			data[i] = v.get(i);
		int[] holes = new int[Math.max(0, rings.capacity() - 1)];
		for (int i = 0; i < holes.length; i++)
			holes[i] = rings.get(i + 1);
		List<Integer> triangles = Earcut.earcut(data, holes, 3);
		ByteBuffer result = ByteBuffer.allocate(20 + triangles.size() * 2).order(ByteOrder.nativeOrder());
		result.putInt(vertexCount).putInt(0).putInt(1).putInt(GL10.GL_TRIANGLES).putInt(triangles.size());
		for (int index : triangles)
			result.putShort((short) index);
		result.flip();
		return result;
	}

	@Implementation
	protected void freeResult(ByteBuffer serializedResult) {
	}
}
