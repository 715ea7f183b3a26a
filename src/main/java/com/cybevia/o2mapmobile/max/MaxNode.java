/*
 * Holds one node of a scene hierarchy: its identifiers, a translation, an axis-angle rotation, a
 * scale, a pivot, a child list, an extent and free user data. getMatrix combines the transform
 * fields into one matrix.
 */
package com.cybevia.o2mapmobile.max;

import com.cybevia.o2mapmobile.geometry.Angle;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.util.extent.Extent;

import java.util.ArrayList;
import java.util.List;

public class MaxNode {
	public short nodeID;
	public String instanceName;
	public String objectName;
	
	public int hierarchyValue;
	public double posX;
	public double posY;
	public double posZ;
	public double rotAxisX;
	public double rotAxisY;
	public double rotAxisZ;
	public double rotRadian;
	public double scaleX = 1.0;
	public double scaleY = 1.0;
	public double scaleZ = 1.0;
	
	public Vector pivot;
	public List children = new ArrayList();
	
	// 원점을 중심으로 회전 및 스케일 이후 최종 위치로 이동
	public Matrix getMatrix() {
		// The pivot has no default value, so it must be assigned before getMatrix is called, or
		// the negation throws a NullPointerException.
		Matrix translate1 = Matrix.fromTranslation(pivot.getNegative3());
		Matrix rotate = Matrix.fromAxisAngle(Angle.fromRadians(-rotRadian), rotAxisX, rotAxisY, rotAxisZ);
		Matrix scale = Matrix.fromScale(scaleX, scaleY, scaleZ);
		Matrix translate2 = Matrix.fromTranslation(posX, posY, posZ);
		
		// Following the comment above, the pivot is first moved to the origin, then the point is
		// scaled and rotated, and finally moved to (posX, posY, posZ). For example, with pivot
		// (1,0,0), unit scale, no rotation and position (5,0,0), the pivot point ends up at
		// (5,0,0).
		return translate2.multiply(rotate).multiply(scale).multiply(translate1);
	}
	
	public Object userData;
	
	public Extent extent;
}
