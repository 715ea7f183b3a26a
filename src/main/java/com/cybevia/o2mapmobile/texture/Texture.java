/*
 * Tracks one texture from its source to a GL texture id, using TextureStatus as its lifecycle.
 * loadTexture is called each frame. An INIT texture is queued on the DrawContext for loading, and
 * TextureLoadWork decodes it on another thread and sets READY through setTextureData. A READY
 * texture is queued for registration, and _registerTexture, on the GL thread, uploads it or reuses
 * an id cached under the same key, then marks it REGISTERED. From then on loadTexture only binds
 * it. resetContext and dispose move it back out of the registered state.
 */
package com.cybevia.o2mapmobile.texture;

import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;

import com.cybevia.o2mapmobile.Disposable;
import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.gpu.GPUResourceCache;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.FileUtil;

import java.io.File;
import java.nio.IntBuffer;

// TextureObject With texture status
public class Texture implements Disposable, Comparable<Texture> {

	public static class TextTextureInfo {
		private final String text;
		private final float sizeInDIP;
		private final Typeface typeface;
		private final Color textColor;
		private final Paint paint;

		public TextTextureInfo(String text, Paint paint) {
			this.text = text;
			this.sizeInDIP = 0.0f;
			this.typeface = null;
			this.textColor = null;
			this.paint = paint;

		}

		public TextTextureInfo(String text, float sizeInDIP,
				Typeface typeface, Color textColor) {
			this.text = text;
			this.sizeInDIP = sizeInDIP;
			this.typeface = typeface;
			this.textColor = textColor;
			this.paint = null;

		}

		public float getSizeInDIP() {
			return sizeInDIP;
		}

		public String getText() {
			return text;
		}

		public Typeface getTypeface() {
			return typeface;
		}

		public Color getTextColor() {
			return textColor;
		}

		public Paint getPaint() {
			return paint;
		}

	}

	/**
	 * The source is a path, text info or ready texture data; TextureLoadWork checks path first,
	 * then text info.
	 */
	private TextTextureInfo textInfo;
	private String path;
	/**
	 * GPU cache key; it stays null for the no-argument constructor, so such textures never match a
	 * cached id.
	 */
	private String key;
	private int textureId;
	private TextureWrapper textureData;
	private boolean deleteOnRegister;
	/**
	 * Volatile because loader threads write it while the GL thread reads it, and dispose polls it
	 * without a lock.
	 */
	private volatile TextureStatus status = TextureStatus.TEXTURE_INIT;

	public Texture(String key) {
		this.textureId = 0;
		this.deleteOnRegister = false;
		this.key = key;
		this.priority = 0D;
		gpuResourceCache = null;
	}

	public Texture() {
		this(null);
	}

	/**
	 * Attaches an existing GL id directly and marks the texture registered, bypassing upload.
	 */
	public void setTexture(int texID, GPUResourceCache gpuResourceCache) {
		this.textureId = texID;
		status = TextureStatus.TEXTURE_REGISTERED;
		this.gpuResourceCache = gpuResourceCache;
	}

	public synchronized void setTextureData(TextureWrapper textureData) {
		this.textureData = textureData;
		status = TextureStatus.TEXTURE_READY;
	}

	public TextureWrapper getTextureData() {
		return textureData;
	}

	public synchronized TextureStatus getStatus() {
		return status;
	}

	public synchronized void setStatus(TextureStatus status) {
		this.status = status;
	}

	public int getTextureID() {
		return this.textureId;
	}

	public void setDeleteOnRegister(boolean deleteOnRegister) {

		this.deleteOnRegister = deleteOnRegister;
	}

	public boolean isDeleteOnRegister() {
		return this.deleteOnRegister;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setTextInfo(TextTextureInfo textInfo) {
		this.textInfo = textInfo;
	}

	public TextTextureInfo getTextInfo() {
		return textInfo;
	}

	public String getKey() {
		return key;
	}

	public boolean isDownloadable() {
		if (status == TextureStatus.TEXTURE_READY && path != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns true when the caller can treat the texture as settled (bound, or failed), and false
	 * while it is still queued or loading. A texture with a local path whose file is missing fails
	 * at once instead of being queued.
	 */
	public synchronized boolean loadTexture(DrawContext context) {
		if (status == TextureStatus.TEXTURE_READY) {
			context.addRegisterTexture(this);

			return false;

		} else if (status == TextureStatus.TEXTURE_REGISTERED) {

			return bindTexture(context);
		} else if (status == TextureStatus.TEXTURE_INIT) {
			if (this.getPath() != null && FileUtil.isLocalFile(this.getPath())
					&& !FileUtil.isExistLocalFile(new File(this.getPath()))) {
				setStatus(TextureStatus.TEXTURE_ERROR);
				return true;
			} else {
				context.addLoadTexture(this);
			}
			return false;

		} else if (status == TextureStatus.TEXTURE_ERROR)
			return true;
		else
			return false; // Downloading
	}

	/**
	 * Only queues deletion on the context; state and data here are untouched.
	 */
	public boolean unloadTexture(DrawContext context) {
		context.addDeleteTexture(this);
		return true;
	}

	private final boolean bindTexture(DrawContext context) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
		return true;
	}

	private double priority;
	private GPUResourceCache gpuResourceCache;

	public void setPriority(double priority) {
		this.priority = priority;
	}

	public double getPriority() {
		return priority;
	}

	// Orders by priority alone; equal priorities compare as equal.
	@Override
	public int compareTo(Texture another) {
		return priority < another.priority ? -1 : (priority == another.priority ? 0 : 1);
	}

	private boolean disposed = false;

	@Override
	public void dispose() {

		if (disposed) {
			return;
		}

		// Waits for a download in progress so the loader does not write into a disposed texture.
		while (status == TextureStatus.TEXTURE_DOWNLOADING) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}

		// Hands the GL id back to the cache that created or supplied it rather than deleting it
		// here.
		if (status == TextureStatus.TEXTURE_REGISTERED) {
			gpuResourceCache.putTexture(textureId);
		}

		if (textureData != null) {
			textureData.destroy();
			textureData = null;
		}
		disposed = true;

	}

	/**
	 * Used after the GL context is lost, when every old id is invalid. Kept data gives READY for
	 * re-upload; data freed by delete-on-register gives INIT, so the source is decoded again.
	 */
	public void resetContext() {
		if (textureData != null)
			status = TextureStatus.TEXTURE_READY;
		else
			status = TextureStatus.TEXTURE_INIT;
		textureId = 0;
	}

	/**
	 * Must run on the thread owning the GL context. It does nothing and returns false unless the
	 * texture is READY.
	 */
	public boolean _registerTexture(DrawContext context) {

		if (status == TextureStatus.TEXTURE_READY) {
			int newlyCreatedID = 0;

			// A texture already cached under this key reuses its id, and this data is never
			// uploaded.
			if (key != null
					&& context.getCurrentGPUResourceCache()
							.isExistTexture(key)) {
				newlyCreatedID = context.getCurrentGPUResourceCache()
						.getTexture(key);
			} else {
				IntBuffer buffer = IntBuffer.allocate(1);
				GLES20.glGenTextures(1, buffer);
				newlyCreatedID = buffer.get(0);

				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, newlyCreatedID);
				// Nearest filtering on both minify and magnify; no mipmaps are generated, so level
				// 0 is the only level.
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
						GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);

				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
						GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

				textureData.texImage2D(GLES20.GL_TEXTURE_2D, 0, 0);

				// Unbinds so the upload leaves no texture bound for later draw calls.
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				context.getCurrentGPUResourceCache().addTexture(key,
						newlyCreatedID);
			}

			// Frees the CPU copy once the GPU holds it; resetContext then has to send the texture
			// back through INIT.
			if (deleteOnRegister && textureData != null) {
				textureData.destroy();
				textureData = null;
			}
			gpuResourceCache = context.getCurrentGPUResourceCache();
			textureId = newlyCreatedID;
			status = TextureStatus.TEXTURE_REGISTERED;

			return true;
		}
		return false;

	}

	/**
	 * Reads only the image header, so no pixels are allocated. Returns {width, height}.
	 */
	public static int[] getImageSize(String filePath) {
		// Decode image size
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inJustDecodeBounds = true; // obtain info about the image
													// without storing the
													// whole bitmap in memory
		BitmapFactory.decodeFile(filePath, bitmapOptions);
		return new int[] { bitmapOptions.outWidth, bitmapOptions.outHeight };
	}

}
