/*
 * Collects the primitives of one tessellation in the order addPrimitive appends them, along with
 * the vertex count given at construction.
 */
package com.cybevia.opengl.tess;

import java.util.ArrayList;
import java.util.List;

public class TessResult {
	private int vertexCount;
	private List primitives;
	
	public TessResult(int vertexCount) {
		this.vertexCount = vertexCount;
		this.primitives = new ArrayList();
	}
	
	public void addPrimitive(Primitive primitive) {
		primitives.add(primitive);
	}
	
	public List getPrimitives() {
		return primitives;
	}

}
