/*
 * Stand-in for the font engine's metrics under Robolectric's default (legacy) graphics: that
 * Paint shadow measures text widths but answers 0 for ascent and descent, so no text bitmap has
 * a height. This keeps Robolectric's Paint shadow and gives the ascent and descent of a plain
 * font: 0.8 and 0.2 of the text size. Registered in robolectric.properties.
 */
package com.cybevia.stubs;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

@Implements(Paint.class)
public class ShadowFontMetrics extends ShadowPaint {

	@Implementation
	protected float ascent() {
		return -0.8f * getTextSize();
	}

	@Implementation
	protected float descent() {
		return 0.2f * getTextSize();
	}
}
