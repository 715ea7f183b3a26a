/*
 * Stand-in for the native side of com.cybevia.o2mapmobile.element.O2ImportNativeHelper
 * (engine-jni), as a Robolectric shadow registered in robolectric.properties. It reads the O2N
 * side file in this stand-in's own layout: a little-endian int count, then for each buffer a
 * little-endian int byte length and its bytes, returned as direct ByteBuffers.
 */
package com.cybevia.stubs;

import com.cybevia.o2mapmobile.element.O2ImportNativeHelper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(O2ImportNativeHelper.class)
public class ShadowO2ImportNativeHelper {

	@Implementation
	protected static Object[] getBuffers(String filename) throws IOException {
		ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(Paths.get(filename))).order(ByteOrder.LITTLE_ENDIAN);
		Object[] buffers = new Object[file.getInt()];
		for (int i = 0; i < buffers.length; i++) {
			byte[] bytes = new byte[file.getInt()];
			file.get(bytes);
			buffers[i] = ByteBuffer.allocateDirect(bytes.length).put(bytes).position(0);
		}
		return buffers;
	}
}
