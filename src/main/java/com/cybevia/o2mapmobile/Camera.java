/*
 * Declares what a map camera exposes: a look-at point, a distance from it, a quaternion rotation
 * and X and Z axis angles in degrees, plus position, view, right and up vectors and a matrix read
 * from that state.
 */
package com.cybevia.o2mapmobile;

import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Quaternion;
import com.cybevia.o2mapmobile.geometry.Vector;

public interface Camera {
	
	public double getDistance();
	
	//카메라 밑에있는 지점
	public Vector getLookAtPosition();
	
	//cameraPosition과 viewVector 사이의 각도
	public double getXAxisDegree();
	
	//카메라 Local 기준
	public double getZAxisDegree();
	
	public Quaternion getRotation();
	
	public Vector getPosition();
	
	public Vector getViewVector();
	
	public Vector getRightVector();
	
	public Vector getUpVector();
	
	public Matrix getMatrix();
	
	public void setDistance(double distance);
	
	public void setRotation(Quaternion rotation);
	
	public void setLookAtPosition(Vector targetPositon);
	
	/**
	 * The argument is an angle in degrees, the same unit the two degree getters return.
	 */
	public void rotateZAxis(double degree);
	
	public void rotateXAxis(double degree);
	
	public void initZAxis();
	
	public void initXAxis();
	
}
