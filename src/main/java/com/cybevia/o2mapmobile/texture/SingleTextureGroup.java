/*
 * Holds at most one Texture and implements TextureGroup over it, so any index passed in returns
 * that same texture. The static factories build a Texture from text, a Paint, an image stream or a
 * file path. Each gives it priority 0 and marks it delete-on-register, so its pixel data is freed
 * once it has been uploaded to the GPU.
 */
package com.cybevia.o2mapmobile.texture;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.cybevia.o2mapmobile.Configuration;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.TextureUtil;

import java.io.InputStream;

public class SingleTextureGroup implements TextureGroup {

	private Texture texture;

	public SingleTextureGroup() {
		this.texture = null;
	}

	public SingleTextureGroup(Texture texture) {
		this.texture = texture;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	@Override
	public void addTexture(Texture texture) {
		setTexture(texture);
	}

	@Override
	public Texture getProperTexture(int do_not_considered_param) {
		return texture;
	}

	@Override
	public Texture getTexture(int do_not_considered_param) {
		return texture;
	}

	@Override
	public int size() {
		// Counts the single slot: 0 when empty, 1 once a texture is set.
		return texture == null ? 0 : 1;
	}

	@Override
	public void dispose() {
		if (texture != null) {
			texture.dispose();
		}
	}

	@Override
	public void resetContext() {
		if (texture != null)
			texture.resetContext();
	}

	/**
	 * Only records the text settings; the bitmap is rendered later by TextureLoadWork, which picks
	 * this style because the info has no Paint.
	 */
	public static SingleTextureGroup getTextureGroup(String text,
			float sizeInDIP, Typeface typeface, Color textColor) {
		Texture texture = new Texture();
		texture.setTextInfo(new Texture.TextTextureInfo(text, sizeInDIP, typeface,
				textColor));
		texture.setPriority(0D);
		texture.setDeleteOnRegister(true);
		SingleTextureGroup returnTextureGroup = new SingleTextureGroup(texture);
		return returnTextureGroup;
	}

	public static SingleTextureGroup getTextureGroup(String text, Paint paint) {
		Texture texture = new Texture();
		texture.setTextInfo(new Texture.TextTextureInfo(text, paint));
		texture.setPriority(0D);
		texture.setDeleteOnRegister(true);
		SingleTextureGroup returnTextureGroup = new SingleTextureGroup(texture);
		return returnTextureGroup;
	}

	/**
	 * Decodes straight away, bounded by the configured maximum texture size, so the texture starts
	 * READY and skips the load queue; returns null if decoding yields no bitmap.
	 */
	public static SingleTextureGroup getTextureGroup(InputStream stream) {
		Texture texture = new Texture();
		Bitmap bitmap = TextureUtil.getBitmap(stream,
				Configuration.getMaxTextureWidth(),
				Configuration.getMaxTextureHeight());
		if (bitmap == null)
			return null;
		texture.setTextureData(TextureWrapper.fromBitmap(bitmap));
		texture.setPriority(0D);
		texture.setDeleteOnRegister(true);
		SingleTextureGroup returnTextureGroup = new SingleTextureGroup(texture);
		return returnTextureGroup;
	}

	/**
	 * Shares the other group's Texture object rather than copying it, so disposing either group
	 * disposes it for both.
	 */
	public void set(SingleTextureGroup textureGroup) {
		this.texture = textureGroup.getTexture(0);
	}

	/**
	 * The path also becomes the GPU cache key, so textures built from the same path reuse one GL
	 * texture id once the first is registered.
	 */
	public static SingleTextureGroup getTextureGroup(String path) {
		Texture texture = new Texture(path);
		texture.setPath(path);
		texture.setPriority(0D);
		texture.setDeleteOnRegister(true);
		SingleTextureGroup returnTextureGroup = new SingleTextureGroup(texture);
		return returnTextureGroup;

	}
}
