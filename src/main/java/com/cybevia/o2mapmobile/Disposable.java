package com.cybevia.o2mapmobile;

/**
 * Holders of textures or GPU buffers implement this to release them explicitly.
 */
public interface Disposable {

	/**
	 * Free allocated memory
	 * These include textures, GPU buffers and other datas
	 */
	public void dispose();
}
