/*
 * A plain holder for one material's three colors, its shininess value and an optional texture
 * filename.
 */
package com.cybevia.o2mapmobile.max;

import com.cybevia.o2mapmobile.util.Color;

public class MaxMaterial {
	public Color ambient;
	public Color diffuse;
	public Color specular;
	public int shineness;
	
	public String textureFilename;
	boolean textured;
}
