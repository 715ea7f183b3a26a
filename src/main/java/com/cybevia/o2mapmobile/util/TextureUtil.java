/*
 * Prepares Android bitmaps for use as textures and renders text into bitmaps. getRGBImage packs an
 * ARGB_8888 bitmap into a direct buffer of 3 bytes per pixel. The getBitmap overloads decode an
 * image twice: first for its bounds only, then with a sample size from getResizingFactor, which
 * needs power-of-two dimensions and shrinks images larger than the given limits. The text helpers
 * measure or draw a string with a TextPaint, sizing the bitmap from the rounded text width and
 * from the ascent plus descent.
 */
package com.cybevia.o2mapmobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TextureUtil {

	public static ByteBuffer getRGBImage(Bitmap bitmap) {

		if ( bitmap == null ) throw new IllegalArgumentException();

		int total = 0;

		// Alpha is dropped, so the buffer needs 3 bytes per pixel: a 4x2 bitmap needs 24 bytes.
		if ( bitmap.getConfig() == Bitmap.Config.ARGB_8888 ) {
			total = bitmap.getWidth() * bitmap.getHeight() * 3;
		} else {
			throw new IllegalArgumentException("Unsupported Config Type");
		}

		ByteBuffer pbuffer = ByteBuffer.allocateDirect(total);
		pbuffer.order(ByteOrder.nativeOrder());

		for ( int y = 0; y < bitmap.getHeight(); y++ ) {
			for ( int x = 0; x < bitmap.getWidth(); x++ ) {

				int red, green, blue;

				// getPixel returns ARGB packed into one int; the shifts below take bits 16-23,
				// 8-15 and 0-7.
				int pixel = bitmap.getPixel(x, y);

				red = (pixel >> 16) & 0xFF;
				green = (pixel >> 8) & 0xFF;
				blue = (pixel) & 0xFF;

				// Absolute puts write pixel (x, y) at (y*width + x)*3 in row order and leave the
				// position at 0, so the buffer reads from the start without a flip; x=1, y=1 in a
				// width-4 image lands at bytes 15, 16 and 17.
				pbuffer.put((y * bitmap.getWidth() + x)*3, (byte) red);
				pbuffer.put((y * bitmap.getWidth() + x)*3 + 1, (byte) green);
				pbuffer.put((y * bitmap.getWidth() + x)*3 + 2, (byte) blue);	
			}
		}
		return pbuffer;
	}

	public static Bitmap getBitmap(InputStream is, int width, int height) {
		Bitmap resizingBitmap = null;
		try {
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			// The first decode fills only outWidth and outHeight, without allocating pixels.
			bfo.inJustDecodeBounds = true;

			// The bounds pass reads the stream, so it is marked here and reset for the second pass.
			if ( !is.markSupported() ) is = new BufferedInputStream(is);
			// A limit of Integer.MAX_VALUE lets the buffer keep whatever the bounds pass reads, so
			// reset can return to the start.
			is.mark(Integer.MAX_VALUE);
			BitmapFactory.decodeStream(is, null, bfo);
			// outWidth and outHeight are -1 when the data cannot be decoded, so null is returned
			// before the full decode.
			if ( bfo.outWidth == -1 || bfo.outHeight == -1 ) return null;
			is.reset();

			int resizingFactor = getResizingFactor(bfo.outWidth, bfo.outHeight, width, height);
			bfo.inJustDecodeBounds = false;
			bfo.inSampleSize = resizingFactor;

			resizingBitmap = BitmapFactory.decodeStream(is, null, bfo);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizingBitmap;
	}

	/**
	 * Same two-pass decode as the stream version, but each pass opens the file again, so no mark
	 * or reset is needed.
	 */
	public static Bitmap getBitmap(String imagePath, int width, int height) {
		Bitmap resizingBitmap = null;
		try {
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(imagePath, bfo);
			if ( bfo.outWidth == -1 || bfo.outHeight == -1 ) return null;

			int resizingFactor = getResizingFactor(bfo.outWidth, bfo.outHeight, width, height);
			bfo.inJustDecodeBounds = false;
			bfo.inSampleSize = resizingFactor;

			resizingBitmap = BitmapFactory.decodeFile(imagePath, bfo);

		} catch (Exception e) {
			// Failures are only logged, and null is returned.
			Log.e("cybevia","Texture File Error : " + imagePath);
		}
		return resizingBitmap;
	}

	// Texture Size 가 알맞는지 점검하는 기능
	private static boolean isPowerOfTwo(int dimension) {
		// Tries 1, 2, 4, ... and stops at the first power not below dimension; 8 returns true,
		// while 6 stops at 8 and returns false.
		int ret = 0;
		int current = 0;
		while ( true ) {
			ret = (int) Math.pow(2, current);
			if ( ret == dimension ) return true;
			if ( ret >= dimension ) break;
			current++;
		}
		return false;
	}

	public static boolean isTexturePowerOf2(int width, int height) {
		// Sizes of zero or less are rejected before isPowerOfTwo, whose loop starts at 1.
		if ( width <= 0 || height <= 0 ) throw new IllegalArgumentException();
		if ( isPowerOfTwo(width) && isPowerOfTwo(height) ) return true;
		return false;
	}

	public static boolean isTextureUnderMaxSize(int width, int height, int maxwidth, int maxheight) {
		if ( width > maxwidth || height > maxheight ) return false;
		return true;
	}

	/**
	 * Returns -1 if either side is not a power of two, 1 if both fit the limits, otherwise the
	 * larger whole-number ratio of size to limit; 2048x512 against 512x512 gives max(4, 1) = 4, so
	 * the image decodes at 512x128.
	 */
	public static int getResizingFactor(int width, int height, int maxwidth, int maxheight) {
		if ( !isTexturePowerOf2(width, height) ) return -1;
		if ( isTextureUnderMaxSize(width, height, maxwidth, maxheight) ) return 1;

		return Math.max(width / maxwidth, height / maxheight);
	}

	/**
	 * Returns {width, height} of the bitmap getBitmapFromText would create for the same arguments.
	 * Width is the measured advance rounded; height is the rounded ascent, made positive by
	 * negation since ascent is negative, plus the descent, rounded again.
	 */
	public static int[] getSizeInfoFromText(String text, float textSize, Typeface tf, Color color){

		TextPaint paint = new TextPaint( Paint.ANTI_ALIAS_FLAG|Paint.SUBPIXEL_TEXT_FLAG); 
		paint.setTextSize(textSize);
		paint.setTypeface(tf);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(color.getInt());

		int textWidth = (int) (paint.measureText(text) + 0.5f);
		int textHeight = (int) ((int)( - paint.ascent() + 0.5f) + paint.descent() + 0.5f);

		int[] returnValue = { textWidth, textHeight };
		return returnValue;
	}

	/**
	 * Same measurement with a Paint the caller has already set up.
	 */
	public static int[] getSizeInfoFromText(String text, Paint paint) {

		int textWidth = (int) (paint.measureText(text) + 0.5f);
		int textHeight = (int) ((int)( - paint.ascent() + 0.5f) + paint.descent() + 0.5f);

		int[] returnValue = { textWidth, textHeight };
		return returnValue;
	}


	/**
	 * Draws the text into a new, fully transparent ARGB_8888 bitmap sized as in
	 * getSizeInfoFromText; an empty string measures width 0, for which createBitmap throws.
	 */
	public static Bitmap getBitmapFromText(String text, float textSize, Typeface tf, Color color){  

		TextPaint paint = new TextPaint( Paint.ANTI_ALIAS_FLAG|Paint.SUBPIXEL_TEXT_FLAG); 
		paint.setTextSize(textSize);
		paint.setTypeface(tf);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(color.getInt());

		float baseline = 0;
		int textWidth = (int) (paint.measureText(text) + 0.5f);
		int textHeight = (int) ((int)( - paint.ascent() + 0.5f) + paint.descent() + 0.5f);

		Bitmap image = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(image); 
		// The baseline sits the rounded ascent below the top, so glyph tops start at y=0 and
		// descenders fit in the remaining descent.
		baseline = (int)( - paint.ascent() + 0.5f);

		// DrawText
		canvas.drawText(text, 0, baseline, paint);

		return image;  
	}  

	/**
	 * Same rendering with a caller-supplied Paint; text is drawn from x=0, so the Paint should be
	 * LEFT aligned for the text to land inside the bitmap.
	 */
	public static Bitmap getBitmapFromText(String text, Paint paint) {  		

		float baseline = 0;
		int textWidth = (int) (paint.measureText(text) + 0.5f);
		int textHeight = (int) ((int)( - paint.ascent() + 0.5f) + paint.descent() + 0.5f);

		Bitmap image = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(image); 
		baseline = (int)( - paint.ascent() + 0.5f);

		// DrawText
		canvas.drawText(text, 0, baseline, paint);

		return image;  
	}  
}
