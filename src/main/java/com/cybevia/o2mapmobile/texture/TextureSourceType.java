/*
 * Source kinds TextureLoadWork chooses between when deciding how to decode a texture.
 */
package com.cybevia.o2mapmobile.texture;

enum TextureSourceType {
	TEXT, BITMAP, ETC1, ETC2, PNG
}
