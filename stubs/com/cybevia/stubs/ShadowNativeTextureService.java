/*
 * Stand-in for the native engine-jni library behind
 * com.cybevia.o2mapmobile.texture.NativeTextureService, as a Robolectric shadow (registered in
 * robolectric.properties): it reads PKM (ETC1) files into a handle table and uploads them with
 * glCompressedTexImage2D.
 */
package com.cybevia.stubs;

import android.opengl.GLES20;

import com.cybevia.o2mapmobile.texture.NativeTextureService;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeTextureService.class)
public class ShadowNativeTextureService {
	private static final int ETC1_RGB8_OES = 0x8D64;
	private static final int HEADER_SIZE = 16;
	private static final Map<Integer, ByteBuffer> textures = new HashMap<Integer, ByteBuffer>();
	private static int nextHandle = 0;

	/** Replaces the static initializer, which loads the native library. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void initService() {
	}

	/**
	 * -1 for a missing file or one without the PKM header ("PKM 10", then the padded and the
	 * original width and height, big-endian).
	 */
	@Implementation
	protected static synchronized int getNativeTextureHandle(String path) {
		byte[] file;
		try {
			file = Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			return -1;
		}
		if (file.length < HEADER_SIZE || !new String(file, 0, 6).equals("PKM 10"))
			return -1;
		textures.put(nextHandle, ByteBuffer.wrap(file).order(ByteOrder.BIG_ENDIAN));
		return nextHandle++;
	}

	@Implementation
	protected static synchronized void loadNativeTexture(int nativeHandle) {
		ByteBuffer pkm = textures.get(nativeHandle);
		if (pkm == null)
			return;
		int width = pkm.getShort(8) & 0xFFFF, height = pkm.getShort(10) & 0xFFFF;
		ByteBuffer data = ByteBuffer.allocateDirect(pkm.capacity() - HEADER_SIZE).order(ByteOrder.nativeOrder());
		data.put(pkm.array(), HEADER_SIZE, data.capacity()).position(0);
		GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, ETC1_RGB8_OES, width, height, 0, data.capacity(), data);
	}

	@Implementation
	protected static synchronized void removeNativeTexture(int nativeHandle) {
		textures.remove(nativeHandle);
	}

	@Implementation
	protected static synchronized void destroyService() {
		textures.clear();
	}
}
