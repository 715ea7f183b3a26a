package com.cybevia.o2mapmobile;

import com.cybevia.o2mapmobile.geometry.Angle;
import com.cybevia.o2mapmobile.geometry.Line;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.view.Viewport;

/**
 * <code>View</code>
 */
public interface View {


	/**
	 * @return <code>"The view frustum."</code>
	 */
	Frustum getFrustum();

	/**
	 * @return <code>"Frustum in model coordinates."</code>
	 */
	Frustum getFrustumInModelCoordinates();

	/**
	 * @return <code>"The camera."</code>
	 */
	Camera getCamera();

	/**
	 * @return <code>"Distance to near clipping plane in eye coordinates."</code>
	 */
	double getNear();

	/**
	 * @return <code>"Distance to far clipping plane in eye coordinates."</code>
	 */
	double getFar();

	/**
	 * Sets the distances to the near and far clipping planes.
	 * 
	 * @param near
	 * @param far
	 */
	void setNearFar(double near, double far);

	/**
	 * @return <code>"The angle of the view's field of view."</code>
	 */
	Angle getFieldOfView();

	/**
	 * @param fieldOfView
	 *            <code>"A Angle specifying the field of view."</code>
	 * 
	 */
	void setFieldOfView(Angle fieldOfView);

	/**
	 * @return <code>"The width of the viewport."</code>
	 */
	int getViewportWidth();

	/**
	 * @return <code>"The height of the viewport."</code>
	 */
	int getViewportHeight();

	/**
	 * @param width
	 *            <code>"Width of the viewport."</code>
	 * @param height
	 *            <code>"Height of the viewport."</code>
	 */
	void setViewport(int width, int height);

	/**
	 * @return <code>"A Line on the specified ray."</code>
	 */
	Line getRayFromScreenCoord(int x, int y);

	/**
	 * @return <code> The viewport. </code>
	 */
	Viewport getViewport();

	/**
	 * @return <code> Projection matrix. </code>
	 */
	Matrix getPerspectiveMatrix();

	/**
	 * @param windowPoint
	 * @return <code> Convert the points on the window to object space</code>
	 */
	Vector unProject(Vector windowPoint);

	/**
	 * @param modelPoint
	 * @return <code> Projects a point in object coordinates into window coordinates.</code>
	 */
	Vector project(Vector modelPoint);


	/**
	 * Apply view transform to model coordinate system
	 * 
	 * @param context
	 */
	void applyTransform(DrawContext context);
}
