/*
 * Shared contract: shapes report their bounds and can recompute them.
 */
package com.cybevia.o2mapmobile.shape;

public interface Geometry {
	public Envelope getEnvelope();
	public void updateEnvelope();
}
