/*
 * Stand-in for the GPU's buffer and texture names under Robolectric: Robolectric's own GLES20
 * shadow stays in force, and this adds ids for glGenBuffers and for the IntBuffer form of
 * glGenTextures, which it leaves at 0. Registered in robolectric.properties.
 */
import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGLES20Buffers extends ShadowGLES20 {
	private static int bufferCount = 0;

	@Implementation
	protected static void glGenBuffers(int n, int[] buffers, int offset) {
		for (int i = 0; i < n; i++)
			buffers[offset + i] = ++bufferCount;
	}

	@Implementation
	protected static void glGenTextures(int n, IntBuffer textures) {
		int[] ids = new int[n];
		glGenTextures(n, ids, 0);
		textures.put(ids);
		textures.rewind();
	}
}
