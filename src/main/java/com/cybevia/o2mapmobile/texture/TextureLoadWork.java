/*
 * A Runnable that decodes one Texture's source into a TextureWrapper off the GL thread. It sets
 * READY on success or ERROR on failure, then asks the map to redraw. The next frame's loadTexture
 * then queues the READY texture for GPU registration. The source kind is chosen from the path
 * extension, or TEXT when there is no path but text info is present.
 */
package com.cybevia.o2mapmobile.texture;

import android.graphics.Bitmap;
import android.opengl.ETC1Util;
import android.opengl.ETC1Util.ETC1Texture;
import android.util.Log;

import com.cybevia.o2mapmobile.Configuration;
import com.cybevia.o2mapmobile.O2Map;
import com.cybevia.o2mapmobile.util.TextureUtil;

public class TextureLoadWork implements Runnable {

	private Texture texture;
	private O2Map map;

	public TextureLoadWork(Texture texture, O2Map map) {
		this.texture = texture;
		this.map = map;
	}

	@Override
	public void run() {

		if (texture == null)
			return;

		TextureSourceType textureSourceType;

		if (texture.getPath() != null) {
			String path = texture.getPath();
			// The last three characters act as the extension, case-insensitively: "tile.pkm" gives
			// ETC1, "icon.PNG" gives PNG and "map.jpg" gives BITMAP.
			String type = texture.getPath().substring(
					path.length() - 3, path.length());

			if (type.toUpperCase().startsWith("PKM"))
				textureSourceType = TextureSourceType.ETC1;
			else if (type.toUpperCase().startsWith("PNG"))
				textureSourceType = TextureSourceType.PNG;
			else
				textureSourceType = TextureSourceType.BITMAP;

		} else if (texture.getTextInfo() != null) {
			textureSourceType = TextureSourceType.TEXT;
		} else {
			textureSourceType = TextureSourceType.BITMAP;

		}

		Bitmap bitmap;

		try {

			// Plain bitmaps and PNGs are decoded within the configured maximum texture size; a
			// null result marks the texture as failed.
			if (textureSourceType == TextureSourceType.BITMAP
					|| textureSourceType == TextureSourceType.PNG) {

				long start = System.currentTimeMillis();
				bitmap = TextureUtil.getBitmap(texture.getPath(),
						Configuration.getMaxTextureWidth(),
						Configuration.getMaxTextureHeight());
				long end = System.currentTimeMillis();
				Log.d("cybevia", "Bitmap Converting Time : " + (end - start));

				ETC1Texture compTexture = null;
				if (bitmap == null) {
					texture.setStatus(TextureStatus.TEXTURE_ERROR);
				} else {

					// ETC1 has no alpha channel, so PNG sources stay uncompressed bitmaps and keep
					// any transparency they carry.
					if (Configuration.isUseTextureCompression() && textureSourceType != TextureSourceType.PNG) {
						// Compresses RGB data at 3 bytes per pixel, so the row stride is width*3;
						// a 256-pixel-wide image gives 768 bytes per row.
						compTexture = ETC1Util.compressTexture(TextureUtil.getRGBImage(bitmap), bitmap.getWidth(),
								bitmap.getHeight(), 3, bitmap.getWidth() * 3);			
						texture.setTextureData(TextureWrapper
								.fromETC1Texture(compTexture));
						// The compressed copy replaces the bitmap, so its pixels are released
						// right away.
						bitmap.recycle();
						bitmap = null;

					} else {
						texture.setTextureData(TextureWrapper
								.fromBitmap(bitmap));
						bitmap = null;

					}

				}

			} else if (textureSourceType == TextureSourceType.ETC1) {

				int nativeHandle = NativeTextureService.getNativeTextureHandle(texture.getPath());
				// A negative handle means the native side could not create the texture; the thrown
				// exception falls into the catch below, which marks ERROR.
				if (nativeHandle >= 0) {
					texture.setTextureData(TextureWrapper.fromNativeTexture(nativeHandle));
				} else {
					throw new NullPointerException("Cannot make ETC1 Texture");
				}
				

			} else if (textureSourceType == TextureSourceType.TEXT) {
				Texture.TextTextureInfo textInfo = texture.getTextInfo();
				if (textInfo.getPaint() == null)
					bitmap = TextureUtil.getBitmapFromText(textInfo.getText(),
							textInfo.getSizeInDIP(), textInfo.getTypeface(),
							textInfo.getTextColor());
				else
					bitmap = TextureUtil.getBitmapFromText(textInfo.getText(),
							textInfo.getPaint());
				texture.setTextureData(TextureWrapper.fromBitmap(bitmap));
			} else {
				throw new UnsupportedOperationException(
						"Unsupported File Type");
			}

		}
		catch (Exception e) {
			// Any failure in decoding becomes TEXTURE_ERROR, which loadTexture reports as settled,
			// so the texture is not queued again.
			Log.e("cybevia", "Exception occurs during process Texture/Text", e);
			texture.setStatus(TextureStatus.TEXTURE_ERROR);
		}

		// Redraw runs on success and on failure alike, so the next frame sees the new status.
		map.requestRedraw();

	}

}
