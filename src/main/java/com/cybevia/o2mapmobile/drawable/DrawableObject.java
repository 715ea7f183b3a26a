/*
 * Drawing template in which the final draw makes the shared shader current, then runs the
 * prepareDraw and drawContent hooks that subclasses override. The shader is a single static slot
 * for every subclass, so setShader must be called before any draw.
 */
package com.cybevia.o2mapmobile.drawable;

import com.cybevia.o2mapmobile.DrawContext;

public abstract class DrawableObject implements Drawable {
	private static DrawableShader shader = null;

	public static DrawableShader getShader() {
		return shader;
	}

	protected static void setShader(DrawableShader shader) {
		DrawableObject.shader = shader;
	}
	
	protected boolean prepareDraw(DrawContext context) {
		// OVERRIDE
		return true;
	}
	
	protected boolean drawContent(DrawContext context) {
		// OVERRIDE
		return true;
	}
	
	@Override
	public final boolean draw(DrawContext context) {
		// Program ids are compared, so the shader is set up only when a different program is
		// current.
		if (context.getCurrentShaderProgram() != shader.getProgram()) {
			if (!shader.setupShader(context)) {
				return false;
			}
			context.setCurrentShaderProgram(shader.getProgram());
		}
		
		boolean success = true;
		
		// The non-short-circuit & makes drawContent run even when prepareDraw fails, while still
		// reporting the failure.
		success = prepareDraw(context) & success;
		
		success = drawContent(context) & success;
		
		return success;
	}
}
