/*
 * Lifecycle states a Texture moves through, from unloaded to GPU-registered or failed.
 */
package com.cybevia.o2mapmobile.texture;

public enum TextureStatus {
	TEXTURE_INIT, TEXTURE_DOWNLOADING, TEXTURE_READY, TEXTURE_REGISTERED, TEXTURE_ERROR, NO_TEXTURE
}
