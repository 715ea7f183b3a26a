package com.cybevia.o2mapmobile.inputhandler;

import android.content.Context;
import android.os.Vibrator;

import com.cybevia.o2mapmobile.Camera;
import com.cybevia.o2mapmobile.HandlingContext;
import com.cybevia.o2mapmobile.View;
import com.cybevia.o2mapmobile.geometry.Angle;
import com.cybevia.o2mapmobile.geometry.Quaternion;
import com.cybevia.o2mapmobile.geometry.Vector;

/**
 * First-person controls. A drag in the bottom strip pans sideways, a drag in the right strip pans
 * forward, and a drag anywhere else rotates the camera.
 */
public class FirstPersonInputHandler extends BasicInputHandler {

    private double speed = 3.0;	
    private boolean verticalRotation = true;
    private boolean horizontalRotation = true;
    private int touchZone = 0;

	//=========================================================================================
    // Override Methods
    //=========================================================================================

	@Override
	public boolean onTouchEvent(HandlingContext hcontext)
	{
		boolean touched = super.onTouchEvent(hcontext);
		
		return touched;
	}
	
    // Zones: 1 = bottom strip (sideways pan), 2 = right strip (forward pan), 3 = elsewhere (rotate)
    @Override
    protected void updateTouchZone(HandlingContext hcontext)
    {
        touchZone = 3;
        // Each strip is 10% of the view. On 1080x1920 the bottom strip is y >= 1728 and the right
        // strip is x >= 972. Bottom is tested first, so the bottom-right corner counts as zone 1.
        float zoneX = 0.1F * hcontext.getWidth();
        float zoneY = 0.1F * hcontext.getHeight();

        if (pointers[0].position.y >= hcontext.getHeight() - zoneY)
        {
            touchZone = 1;
        }
        else if (pointers[0].position.x >= hcontext.getWidth() - zoneX)
        {
            touchZone = 2;
        }
    }

    @Override
    protected void handleIdle(HandlingContext hcontext, float dx, float dy)
    {
    }

    @Override
    protected void handleForwardDrag(HandlingContext hcontext, float dx, float dy)
    {
        View view = hcontext.getView();
        walkForward(view, dx, dy);
    }

    @Override
    protected void handleMove(HandlingContext hcontext, float dx, float dy)
    {
        View view = hcontext.getView();

        if (touchZone == 1)
        {
            panCamera(view, dx, 0);
        }
        else if (touchZone == 2)
        {
            panCamera(view, 0, dy);
        }
        else
        {
            rotateCamera(view, dx, dy);
        }
    }

    @Override
    protected void handleLevelCamera(HandlingContext hcontext, float dx, float dy)
    {
        levelCameraToHorizon(hcontext);
    }

    @Override
    protected void handleLongPress(HandlingContext hcontext, float dx, float dy)
    {
        // Vibrates for 100 ms as long-press feedback.
        Vibrator v = (Vibrator) hcontext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);
    }


    @Override
    protected void handleTap(HandlingContext hcontext, float dx, float dy)
    {
    }

    //=========================================================================================
	// Private Methods
	//=========================================================================================

	private void walkForward(View view, float dx, float dy)
	{
		// Uses the full 3D view vector, so pitch changes height, at twice the pan speed factor.
		Vector v = view.getCamera().getViewVector().multiply3(dy * getSpeed() * 2);
        Vector p = view.getCamera().getLookAtPosition().add3(v);
		view.getCamera().setLookAtPosition(p);
	}

    /**
     * Puts the look-at point d units along the view vector from the current camera position. It
     * does nothing if the distance already equals d.
     */
    private void setCameraDistance(Camera camera, double d)
    {
        double distance = camera.getDistance();
        if(distance == d) return;

        Vector cameraPos = camera.getPosition();
        Vector viewVector = camera.getViewVector();

        Vector newPos	= cameraPos.add3(viewVector.multiply3(d));

        camera.setDistance(d);
        camera.setLookAtPosition(newPos);
    }

    public Vector getFrontVector2D(Camera camera)
    {
        Vector front = camera.getViewVector();
        // Zeroing Z keeps only the horizontal heading. Looking straight down leaves an XY part of
        // zero length.
        return new Vector(front.getX(), front.getY(), 0.0, 0.0).normalize3();
    }

    public Vector getRightVector2D(Camera camera)
    {
        Vector front = camera.getRightVector();
        return new Vector(front.getX(), front.getY(), 0.0, 0.0).normalize3();
    }


    private void panCamera(View view, float dx, float dy)
	{
		Vector front = view.getCamera().getViewVector();
        // Forward is flattened so a forward pan keeps height; the right vector is used
        // unflattened.
        front = new Vector(front.getX(), front.getY(), 0.0, 0.0).normalize3();
        Vector right = view.getCamera().getRightVector();
		Vector v = front.multiply3(dy * getSpeed()).add3(right.multiply3(dx * getSpeed()));
        Vector p = view.getCamera().getLookAtPosition().add3(v);
		view.getCamera().setLookAtPosition(p);
	}

	private void rotateCamera(View view, float dx, float dy)
	{
		if (!isVerticalRotation() && !isHorizontalRotation()) {
			return;
		}
		// dx is negated so the heading turns opposite to the drag sign.
		dx = -dx;

		Camera camera = view.getCamera();		
		// The distance is saved first because setCameraDistance overwrites it.
		double distance = camera.getDistance();
		setCameraDistance(camera, 0.1);
		
		// Rotate with the look-at point pulled close to the camera, then restore the distance.
		if (isHorizontalRotation())
		{
			// A dx of 0.5 passes 90 to rotateZAxis.
			float headingRadians = 180f * dx;
			camera.rotateZAxis(headingRadians);
		}
		
		if (isVerticalRotation())
		{
			// A dy of 0.5 passes -45 to rotateXAxis.
			float pitchRadians = -90f * dy;
			camera.rotateXAxis(pitchRadians);
		}

        setCameraDistance(camera, distance);
	}

	/** Rotates the camera about its view axis so that its up vector is aligned with the world Z axis. */
	private void levelCameraToHorizon(HandlingContext hcontext)
	{
		Vector viewVector = hcontext.getView().getCamera().getViewVector();

		Vector up = new Vector(0.0, 0.0, 1.0);
		// Removes from world up its projection on the view vector, leaving the up direction
		// perpendicular to the view. A view of (1,0,0) gives (0,0,1). A vertical view gives a zero
		// vector.
		Vector newView = up.subtract3(viewVector.multiply3(viewVector.dot3(up))).normalize3();

		Vector newUp = hcontext.getView().getCamera().getUpVector();
		Vector axis = newUp.cross3(newView).normalize3();
		// acos of the dot of two unit vectors gives the angle in radians, which is what
		// fromRadians expects. Rounding can put the dot just past 1, where acos gives NaN.
		double degrees = Math.acos(Math.max(-1, Math.min(1, newUp.dot3(newView))));

		// The axis is in world coordinates, so the turn is pre-multiplied, as BasicCamera does.
		Angle angle = Angle.fromRadians(degrees);
		Quaternion rot = Quaternion.fromAxisAngle(angle, axis);

		newUp = hcontext.getView().getCamera().getViewVector();
		rot = rot.multiply(hcontext.getView().getCamera().getRotation());
		hcontext.getView().getCamera().setRotation(rot);
		
		newUp = hcontext.getView().getCamera().getUpVector();
	}

    //=========================================================================================
    // Getter and Setter Methods
    //=========================================================================================
    
    /**
     * Gets the camera movement speed factor.
     *
     * @return the speed factor
     */
    public double getSpeed()
    {
        return speed;
    }

    /**
     * Sets the camera movement speed factor.
     *
     * @param speed the speed factor
     */
    public void setSpeed(double speed)
    {
        this.speed = speed;
    }

    /**
     * Indicates whether vertical rotation is enabled.
     *
     * @return true if vertical rotation is enabled, otherwise false.
     */
    public boolean isVerticalRotation()
    {
        return this.verticalRotation;
    }

    /**
     * Specifies whether vertical rotation is enabled.
     *
     * @param enable true to enable vertical rotation, otherwise false to disable it.
     */
    public void setVerticalRotation(boolean enable)
    {
        this.verticalRotation = enable;
    }

    /**
     * Indicates whether horizontal rotation is enabled.
     *
     * @return true if horizontal rotation is enabled, otherwise false.
     */
    public boolean isHorizontalRotation()
    {
        return this.horizontalRotation;
    }

    /**
     * Specifies whether horizontal rotation is enabled.
     *
     * @param enable true to enable horizontal rotation, otherwise false to disable it.
     */
    public void setHorizontalRotation(boolean enable)
    {
        this.horizontalRotation = enable;
    }


}
