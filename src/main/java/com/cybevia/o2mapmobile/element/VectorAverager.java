/*
 * Accumulates 3D samples as running sums and a count; after average() the sum fields hold the mean
 * direction scaled to unit length.
 */
package com.cybevia.o2mapmobile.element;

import com.cybevia.o2mapmobile.geometry.Vector;

class VectorAverager
{
	double				sumX, sumY, sumZ;
	private int			count;

	public VectorAverager()
	{
		count		= 0;
		this.sumX	= 0.0;
		this.sumY	= 0.0;
		this.sumZ	= 0.0;
	}

	void addSample(double x, double y, double z)
	{
		this.sumX += x;
		this.sumY += y;
		this.sumZ += z;
		this.count++;
	}

	void addVector(Vector vector)
	{
		addSample(vector.x, vector.y, vector.z);
	}

	/**
	 * With no samples the divisions give NaN.
	 */
	void average()
	{
		this.sumX /= this.count;
		this.sumY /= this.count;
		this.sumZ /= this.count;

		Vector v = new Vector(sumX, sumY, sumZ).normalize3();

		sumX = v.x;
		sumY = v.y;
		sumZ = v.z;
	}
}
