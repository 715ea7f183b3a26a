package com.cybevia.opengl.tess;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A class holding the vertices, indices and draw mode of one tessellated
 * primitive.
 */
public class Primitive {
	
	/**
	 * OpenGL draw mode
	 */
	private int mode;
	
	/**
	 * Vertices corresponding to indices
	 */
	private FloatBuffer vertices;
	
	/**
	 * Short list of indices to draw
	 */
	private ShortBuffer indices;
	
	/**
	 * Both buffers are flipped. Index i refers to floats 3i to 3i+2. The mode is GL_TRIANGLES
	 * after fan or strip conversion, otherwise the native mode.
	 */
	public Primitive(FloatBuffer vertices, ShortBuffer indices, int mode) {
		this.vertices = vertices;
		this.indices = indices;
		this.mode = mode;
	}
	
	/**
	 * Get the buffer of vertices for this primitive
	 */
	public FloatBuffer getVertices() {
		return vertices;
	}
	
	/**
	 * Get the list of indices for this primitive
	 */
	public ShortBuffer getIndices() {
		return indices;
	}
	
	/**
	 * Get the OpenGL mode for how this set of data to be used when rendering.
	 */
	public int getMode() {
		return mode;
	}
	
	

}
