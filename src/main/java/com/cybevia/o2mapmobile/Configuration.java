/*
 * Holds static texture settings shared by the whole process: a maximum texture width and height,
 * 2048 by default, that texture sizes are checked against and scaled down to through TextureUtil,
 * and a compression flag that starts on.
 */
package com.cybevia.o2mapmobile;

import com.cybevia.o2mapmobile.util.TextureUtil;

public class Configuration {

	public static String TAG="cybevia";
	
	public static String VERSION="1.0.0.1";
	
	private static int maxTextureWidth = 2048;
	
	private static int maxTextureHeight = 2048;
	
	private static boolean useTextureCompression = true;

	public static boolean isTextureUnderMaxSize(int textureWidth, int textureHeight) {
		// A size exactly at the limit passes: with 2048 limits, 2048x1024 is under max and
		// 4096x1024 is not.
		return !(textureWidth > maxTextureWidth || textureHeight > maxTextureHeight);
	}

	public static int getResizingFactor(int textureWidth, int textureHeight) {
		return TextureUtil.getResizingFactor(textureWidth, textureHeight, maxTextureWidth, maxTextureHeight);
	}

	public static int getMaxTextureHeight() {
		return maxTextureHeight;
	}

	public static int getMaxTextureWidth() {
		return maxTextureWidth;
	}
	
	/**
	 * Throws IllegalArgumentException when TextureUtil rejects the pair as powers of two, and then
	 * neither limit is changed.
	 */
	public static void setMaxTexture(int width, int height) {
		if (!TextureUtil.isTexturePowerOf2(width,height)) {
			throw new IllegalArgumentException();
		}
		maxTextureHeight = height;
		maxTextureWidth = width;
	}
	
	public static void setUseTextureCompression(boolean val) {
		useTextureCompression = val;
	}
	
	public static boolean isUseTextureCompression() {
		return useTextureCompression;
	}

	public static String getVersion() {
		return VERSION;
	}

}
