/*
 * Declares the JNI entry that returns the buffers O2N render infos index into.
 */
package com.cybevia.o2mapmobile.element;

public class O2ImportNativeHelper {

	public static native Object[] getBuffers(String filename);
	


}
