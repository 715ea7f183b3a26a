/*
 * Holds one mesh object's data in untyped lists, namely vertices, texture coordinates, faces,
 * material mappings and smoothing-group info. Alongside them it keeps the object's local axes,
 * center, inverse transform matrix, extent and a negative-scale flag.
 */
package com.cybevia.o2mapmobile.max;

import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.util.extent.Extent;

import java.util.ArrayList;
import java.util.List;

public class MaxObject {
	public String objectName = null;
	public List vertices = new ArrayList();
	public List texCoords = new ArrayList();
	
	public List faces = new ArrayList();
	public List mappings = new ArrayList();
	public List smoothGroupInfo = new ArrayList();
	
	/*
	 * X축
	 */
	public Vector xAxis;
	/*
	 * Y축
	 */
	public Vector yAxis;
	/*
	 * Z축
	 */
	public Vector zAxis;
	/*
	 * 중심점
	 */
	public Vector center;
	
	/*
	 * 공간 변환 행렬
	 */
	public Matrix inverseMatrix;
	
	/*
	 * 경계
	 */
	public Extent extent;
	
	/*
	 * 음수 스케일 여부
	 */
	public boolean negativeScale;

}
