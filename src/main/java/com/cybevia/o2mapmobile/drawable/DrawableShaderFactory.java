package com.cybevia.o2mapmobile.drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every shader that has been built in a GL context.
 */
public class DrawableShaderFactory {
	private static final List<DrawableShader> shaders = new ArrayList<DrawableShader>();

	public static synchronized DrawableShader registerShader(DrawableShader shader) {
		if (!shaders.contains(shader))
			shaders.add(shader);
		return shader;
	}
}
