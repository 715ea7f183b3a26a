package com.cybevia.opengl.tess;

/**
 * Simple convenience class for holding vertex data.
 */
class Vertex {
	public float x;
	public float y;
	public float z;
	
	/**
	 * Holds one position. buildResult copies these values into float buffers.
	 */
	public Vertex(float x,float y,float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
