package com.cybevia.o2mapmobile.max;

/**
 * Triangle given by three vertex indices.
 */
public class MaxFace {
	public int v1;
	public int v2;
	public int v3;

	public MaxFace(int v1, int v2, int v3) {
		this.v1 = v1;
		this.v2 = v2;
		this.v3 = v3;
	}
}
