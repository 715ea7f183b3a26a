/*
 * Stand-in for the GPU under Robolectric. Robolectric's own GLES20 shadow stays in force; this
 * adds what a GPU keeps and Robolectric leaves out: ids for glGenBuffers, the IntBuffer forms of
 * glGenTextures and glGetShaderiv, uniform locations and values, and logs of deleted textures and of
 * the draw calls with the uniforms each was made with. Registered in robolectric.properties.
 */
package com.cybevia.stubs;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGLES20Buffers extends ShadowGLES20 {
	private static int bufferCount = 0;
	private static final List<String> uniformNames = new ArrayList<String>();
	private static final Map<String, float[]> uniforms = new HashMap<String, float[]>();
	/** The texture names given to glDeleteTextures. */
	public static final List<Integer> deletedTextures = new ArrayList<Integer>();
	/** Each draw call: its mode, then the uniforms as they stood. */
	public static final List<Map<String, float[]>> draws = new ArrayList<Map<String, float[]>>();

	@Implementation
	protected static void glGenBuffers(int n, int[] buffers, int offset) {
		for (int i = 0; i < n; i++)
			buffers[offset + i] = ++bufferCount;
	}

	/** As Android's binding: n ids from the buffer's position, which stays; fewer remaining is refused. */
	private static void checkRemaining(int n, IntBuffer buffer) {
		if (buffer.remaining() < n)
			throw new IllegalArgumentException("remaining() < n < needed");
	}

	@Implementation
	protected static void glGenTextures(int n, IntBuffer textures) {
		checkRemaining(n, textures);
		int[] ids = new int[n];
		glGenTextures(n, ids, 0);
		for (int i = 0; i < n; i++)
			textures.put(textures.position() + i, ids[i]);
	}

	@Implementation
	protected static void glDeleteTextures(int n, IntBuffer textures) {
		checkRemaining(n, textures);
		for (int i = 0; i < n; i++)
			deletedTextures.add(textures.get(textures.position() + i));
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
		int[] values = new int[1];
		glGetShaderiv(shader, pname, values, 0);
		params.put(0, values[0]);
	}

	/** One location per uniform name, whatever the program. */
	@Implementation
	protected static synchronized int glGetUniformLocation(int program, String name) {
		if (!uniformNames.contains(name))
			uniformNames.add(name);
		return uniformNames.indexOf(name);
	}

	private static synchronized void set(int location, float... values) {
		uniforms.put(uniformNames.get(location), values);
	}

	@Implementation
	protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
		float[] m = new float[16];
		System.arraycopy(value, offset, m, 0, 16);
		set(location, m);
	}

	@Implementation
	protected static void glUniform4f(int location, float x, float y, float z, float w) {
		set(location, x, y, z, w);
	}

	@Implementation
	protected static void glUniform3f(int location, float x, float y, float z) {
		set(location, x, y, z);
	}

	@Implementation
	protected static void glUniform1f(int location, float x) {
		set(location, x);
	}

	@Implementation
	protected static void glUniform1i(int location, int x) {
		set(location, x);
	}

	private static synchronized void draw(int mode) {
		Map<String, float[]> state = new HashMap<String, float[]>(uniforms);
		state.put("mode", new float[] { mode });
		draws.add(state);
	}

	@Implementation
	protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
		draw(mode);
	}

	@Implementation
	protected static void glDrawElements(int mode, int count, int type, int offset) {
		draw(mode);
	}

	@Implementation
	protected static void glDrawArrays(int mode, int first, int count) {
		draw(mode);
	}
}
