/*
 * Builds a perspective projection from near, far, a horizontal field of view and the viewport,
 * combines it with the camera matrix to map model points to window coordinates and back, and
 * derives the six frustum planes from it. The perspective matrix is rebuilt on every call from the
 * current fields, so setters take effect at once. applyTransform hands the view and both matrices
 * to the DrawContext for drawing.
 */
package com.cybevia.o2mapmobile.test;

import com.cybevia.o2mapmobile.Camera;
import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.Frustum;
import com.cybevia.o2mapmobile.View;
import com.cybevia.o2mapmobile.geometry.Angle;
import com.cybevia.o2mapmobile.geometry.Line;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Plane;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.view.ViewUtil;
import com.cybevia.o2mapmobile.view.Viewport;

/**
 * Perspective view through a camera. The field of view is the horizontal angle; window
 * coordinates have their origin at the viewport's bottom-left corner and depth 0 at the near plane.
 */
public class TestView implements View {
	private final Camera camera;
	private double near = 1;
	private double far = 100000;
	private Angle fieldOfView = Angle.fromDegrees(45);
	/**
	 * Starts at 1 by 1 so the aspect ratio is defined before setViewport is called.
	 */
	private Viewport viewport = new Viewport(0, 0, 1, 1);

	public TestView(Camera camera) {
		this.camera = camera;
	}

	@Override
	public Frustum getFrustum() {
		return frustumOf(getPerspectiveMatrix());
	}

	@Override
	public Frustum getFrustumInModelCoordinates() {
		return frustumOf(getPerspectiveMatrix().multiply(camera.getMatrix()));
	}

	/**
	 * The six clip planes of a projection: each is the fourth row plus or minus one of the others.
	 */
	private static Frustum frustumOf(Matrix matrix) {
		double[] m = matrix.toArray();
		Plane[] planes = new Plane[6];
		for (int i = 0; i < 6; i++) {
			// i = 0 and 1 take the first row, 2 and 3 the second, 4 and 5 the third; odd i
			// subtract, so i = 5 is the fourth row minus the third. The planes are not normalized.
			int row = (i / 2) * 4;
			double sign = i % 2 == 0 ? 1 : -1;
			planes[i] = new Plane(m[12] + sign * m[row], m[13] + sign * m[row + 1],
					m[14] + sign * m[row + 2], m[15] + sign * m[row + 3]);
		}
		return new Frustum(planes);
	}

	@Override
	public Camera getCamera() {
		return camera;
	}

	@Override
	public double getNear() {
		return near;
	}

	@Override
	public double getFar() {
		return far;
	}

	@Override
	public void setNearFar(double near, double far) {
		this.near = near;
		this.far = far;
	}

	@Override
	public Angle getFieldOfView() {
		return fieldOfView;
	}

	@Override
	public void setFieldOfView(Angle fieldOfView) {
		this.fieldOfView = fieldOfView;
	}

	@Override
	public int getViewportWidth() {
		return viewport.width;
	}

	@Override
	public int getViewportHeight() {
		return viewport.height;
	}

	@Override
	public void setViewport(int width, int height) {
		viewport = new Viewport(0, 0, width, height);
	}

	@Override
	public Line getRayFromScreenCoord(int x, int y) {
		return ViewUtil.getRayFromScreenCoord(this, camera.getMatrix(), getPerspectiveMatrix(), x, y);
	}

	@Override
	public Viewport getViewport() {
		return viewport;
	}

	@Override
	public Matrix getPerspectiveMatrix() {
		// At 45 degrees tan(22.5°) is about 0.4142, so sx is about 2.414; an 800 by 400 viewport
		// makes sy about 4.828.
		double sx = 1 / Math.tan(fieldOfView.getRadians() * 0.5);
		double sy = sx * viewport.width / viewport.height;
		// Eye depth -near maps to -1 and -far to +1 after the divide, and the fourth row copies -z
		// into w for that divide.
		return new Matrix(
				sx, 0, 0, 0,
				0, sy, 0, 0,
				0, 0, -(far + near) / (far - near), -2 * far * near / (far - near),
				0, 0, -1, 0);
	}

	@Override
	public Vector unProject(Vector windowPoint) {
		Matrix inverse = getPerspectiveMatrix().multiply(camera.getMatrix()).getInverse();
		if (inverse == null)
			return null;
		// Window to normalized device coordinates: viewport.x maps to -1, viewport.x + width to
		// +1, and depth 0..1 to -1..1.
		Vector p = inverse.transform(new Vector(
				2 * (windowPoint.x - viewport.x) / viewport.width - 1,
				2 * (windowPoint.y - viewport.y) / viewport.height - 1,
				2 * windowPoint.z - 1, 1));
		// A w of 0 cannot be divided out, so no point is returned.
		if (p.w == 0)
			return null;
		return new Vector(p.x / p.w, p.y / p.w, p.z / p.w);
	}

	@Override
	public Vector project(Vector modelPoint) {
		Vector p = getPerspectiveMatrix().multiply(camera.getMatrix())
				.transform(new Vector(modelPoint.x, modelPoint.y, modelPoint.z, 1));
		if (p.w == 0)
			return null;
		return new Vector(viewport.x + (p.x / p.w + 1) * viewport.width / 2,
				viewport.y + (p.y / p.w + 1) * viewport.height / 2, (p.z / p.w + 1) / 2);
	}

	@Override
	public void applyTransform(DrawContext context) {
		context.setCurrentView(this);
		context.setCurrentCameraMatrix(camera.getMatrix());
		context.setCurrentPerspectiveMatrix(getPerspectiveMatrix());
	}
}
