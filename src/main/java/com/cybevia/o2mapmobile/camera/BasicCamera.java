/*
 * Orbit-style camera state: a look-at point, a distance from it and a rotation quaternion, from
 * which the view matrix and the eye position are built. Setters and the rotate and init methods
 * change these fields and set dirty, so getPosition recomputes its cached eye only after a change.
 * The rotate and init methods premultiply the rotation by a quaternion about a world-space axis.
 * The degree getters read heading and tilt back from the rotation's right and up axes.
 */
package com.cybevia.o2mapmobile.camera;

import com.cybevia.o2mapmobile.Camera;
import com.cybevia.o2mapmobile.geometry.Angle;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Quaternion;
import com.cybevia.o2mapmobile.geometry.Vector;

/**
 * <code>BasicCamera</code>
 */
public class BasicCamera implements Camera {

	private Vector lookAtPosition;
	private double distance;
	private Quaternion rotation;
	/**
	 * Set by each setter and each rotate or init method; only getPosition reads and clears it.
	 */
	boolean dirty = false;//transform is changed.
	
	private Vector position = null;
	
	public BasicCamera() {
		this.lookAtPosition = new Vector(0,0,0);
		this.distance = 0;
		this.rotation = Quaternion.IDENTITY;
	}
	
	
	@Override
	public Vector getPosition() {
		
		// The eye is the origin of eye space carried back into model space by the inverse view
		// matrix; w = 1 makes the translation part apply.
		if(position == null || dirty) {
			position = getMatrix().getInverse().transform(new Vector(0, 0, 0, 1));
			dirty = false;
		}
		
		return position;
	}

	@Override
	public void setLookAtPosition(Vector position) {
		this.lookAtPosition = position;
		dirty=true;
	}

	@Override
	public Vector getLookAtPosition() {
		return this.lookAtPosition;
	}

	@Override
	public Vector getViewVector() {
		Matrix m = Matrix.fromQuaternion(this.rotation);
		// The rotation matrix's columns are the camera's right, up and back axes; the view vector
		// is the third column negated, so the camera looks along its local -Z.
		Vector v = new Vector(m.getM13(), m.getM23(), m.getM33());
		return v.normalize3().getNegative3();
	}

	@Override
	public Vector getUpVector() {
		Matrix m = Matrix.fromQuaternion(this.rotation);
		Vector v = new Vector(m.getM12(), m.getM22(), m.getM32());
		return v.normalize3();
	}

	@Override
	public Vector getRightVector() {
		Matrix m = Matrix.fromQuaternion(this.rotation);
		Vector v = new Vector(m.getM11(), m.getM21(), m.getM31());
		return v.normalize3();
	}

	@Override
	public double getDistance() {
		return this.distance;
	}

	@Override
	public void setDistance(double distance) {
		this.distance = distance;
		dirty=true;
	}

	@Override
	public double getZAxisDegree() {
		Vector e1 = new Vector(1, 0, 0, 0);
		Vector rv = this.getRightVector();
		// The right vector is flattened onto the XY plane, so only heading counts. acos gives 0 to
		// 180 degrees and the sign of the cross product's Z picks the other half: a right vector
		// of (0,-1,0) gives acos 90 and a cross Z of -1, so 270.
		Vector v = new Vector(rv.getX(), rv.getY(), 0, 0).normalize3(); 
		Vector axis = e1.cross3(v).normalize3();
		double val = v.dot3(e1);
		
		double degree = Angle.fromRadians(Math.acos(val)).getDegrees();
		
		if (axis.getZ() < 0)
			degree = 360 - degree;
		
		return  degree;
	}

	@Override
	public void initZAxis() {

		Vector e1 = new Vector(1, 0, 0, 0);
		Vector rv = this.getRightVector();
		Vector v = new Vector(rv.getX(), rv.getY(), 0, 0).normalize3();
		// Rotating about v × e1 by the angle between them brings the flattened right vector onto
		// +X, which sets the heading read by getZAxisDegree to 0.
		Vector axis = v.cross3(e1).normalize3();
		double angle = Angle.fromRadians(Math.acos(v.dot3(e1)))
				
		.getDegrees();
		rotation = Quaternion.fromAxisAngle(Angle.fromDegrees(angle), axis)
				.multiply(rotation);

		dirty = true;
	}


	@Override
	public double getXAxisDegree() {
		Vector rightVector = this.getRightVector();
		Matrix rm = Matrix.fromQuaternion(Quaternion.fromAxisAngle(
                Angle.fromDegrees(90), new Vector(0,0,1)));
        // Turning the right vector 90 degrees about Z gives the forward direction on the ground,
        // and tilt is the angle from the up vector to it: the identity rotation (right (1,0,0), up
        // (0,1,0)) gives 0.
        Vector rotatedRight = rm.transform3(rightVector);
        
        Vector upVector = this.getUpVector(); 
        double val = upVector.dot3(rotatedRight);
        return Angle.fromRadians(Math.acos(val)).getDegrees();
	}

	@Override
	public void initXAxis() {
        Vector rightVector = this.getRightVector();
         
        Matrix rm = Matrix.fromQuaternion(Quaternion.fromAxisAngle(
                                          Angle.fromDegrees(90), new Vector(0,0,1)));
        Vector rotatedRight = rm.transform3(rightVector);
        
        Vector upVector = this.getUpVector(); 
        // Rotates the up vector onto that ground forward direction about their common normal,
        // bringing the tilt read by getXAxisDegree to 0.
        Vector z = upVector.cross3(rotatedRight).normalize3();
        double angle = Angle.fromRadians(Math.acos(upVector.dot3(rotatedRight))).getDegrees();
        this.rotation = Quaternion.fromAxisAngle(Angle.fromDegrees(angle), z).multiply(this.rotation);
        dirty = true;
	}

	@Override
	public void rotateZAxis(double degree) {
		this.rotation = Quaternion.fromAxisAngle(Angle.fromDegrees(degree), 0, 0, 1)
				.multiply(this.rotation);
		dirty = true;
	}
	

	@Override
	public void rotateXAxis(double degree) {

		Vector rv = this.getRightVector();
		Vector ezAxis = new Vector(0, 0, 1);
		// (ez × rv) × ez is the right vector's part in the XY plane, so the tilt turns about a
		// horizontal axis and leaves the heading alone.
		Vector rotationAxis = ezAxis.cross3(rv).normalize3().cross3(ezAxis).normalize3();
		this.rotation = Quaternion.fromAxisAngle(Angle.fromDegrees(degree), rotationAxis).multiply(this.rotation);
		this.dirty=true;
	}

	@Override
	public Quaternion getRotation() {
		return this.rotation;
	}

	
	@Override
	public void setRotation(Quaternion rot) {
		this.dirty = true;
		this.rotation = rot;
	}
	
	
	public Matrix getCameraMatrix() {

		// Built in order: move the look-at point to the origin, rotate by the inverse rotation,
		// then push back along -Z by distance, which places the eye distance units from the
		// look-at point.
		Matrix toLookAt = Matrix.fromTranslation(this.lookAtPosition.getNegative3());
		Matrix mrot = Matrix.fromQuaternion(this.rotation.getInverse());
		Matrix mdist = Matrix.fromTranslation(0, 0, -this.distance);
		mdist.multiply(mrot).multiply(toLookAt);
		Matrix m = mdist.multiply(mrot.multiply(toLookAt));
		
		return m;
	}


	@Override
	public Matrix getMatrix() {
		return getCameraMatrix();
	}



}
