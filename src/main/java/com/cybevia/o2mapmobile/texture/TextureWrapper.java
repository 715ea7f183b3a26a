/*
 * Wraps decoded texture data of one kind (bitmap, ETC1 data or native handle) behind one upload
 * call and one release call. Texture uploads it during registration. Only the field matching the
 * type is set, and the unused ones stay null or 0.
 */
package com.cybevia.o2mapmobile.texture;

import android.graphics.Bitmap;
import android.opengl.ETC1Util;
import android.opengl.ETC1Util.ETC1Texture;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureWrapper
{
	public enum TextureWrapperType
	{
		BITMAP,
		ETC1,
		ETC2,
		NATIVE
	}

	private final TextureWrapperType type;
	private final Bitmap bitmap;
	private final ETC1Texture etc1Texture;
	/**
	 * Handle from NativeTextureService; negative values are treated as having nothing to remove.
	 */
	private final int nativeHandle;
	
	public static TextureWrapper fromBitmap(final Bitmap bitmap)
	{
		return new TextureWrapper(TextureWrapperType.BITMAP, bitmap, null, 0);
	}
	
	public static TextureWrapper fromETC1Texture(final ETC1Texture etc1Texture)
	{
		return new TextureWrapper(TextureWrapperType.ETC1, null, etc1Texture, 0);
	}
	
	public static TextureWrapper fromNativeTexture(final int nativeHandle){
		return new TextureWrapper(TextureWrapperType.NATIVE, null, null, nativeHandle);
	}
	
	private TextureWrapper(final TextureWrapperType type,
			final Bitmap bitmap,
			final ETC1Texture etc1Texture,
			final int nativeHandle)
	{
		this.type = type;
		this.bitmap = bitmap;
		this.etc1Texture = etc1Texture;
		this.nativeHandle = nativeHandle;
	}

	public TextureWrapperType getType()
	{
		return type;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public ETC1Texture getEtc1Texture()
	{
		return etc1Texture;
	}

	/**
	 * Bitmaps are recycled and native handles removed; ETC1 data holds nothing to release here.
	 */
	public void destroy()
	{
		if (type == TextureWrapperType.BITMAP)
		{
			if (bitmap != null)
				bitmap.recycle();
		}
		
		if (type == TextureWrapperType.NATIVE){
			if (nativeHandle >= 0){
				NativeTextureService.removeNativeTexture(nativeHandle);
			}
		}
	}

	public void texImage2D(int target, int level, int border)
	{
		if (type == TextureWrapperType.BITMAP)
		{
			GLUtils.texImage2D(target, level, bitmap, border);
		}
		else if (type == TextureWrapperType.ETC1)
		{
			// ETC1Util uploads the compressed data where the device supports ETC1, and otherwise
			// decodes it to GL_RGB with unsigned bytes.
			ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, etc1Texture);
		}	
		else if (type == TextureWrapperType.NATIVE){
			// Uploads through native code into whatever texture the caller has bound.
			NativeTextureService.loadNativeTexture(nativeHandle);
		}
		
	}
}
