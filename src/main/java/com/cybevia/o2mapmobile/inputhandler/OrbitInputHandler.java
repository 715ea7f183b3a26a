/*
 * Turns touch gestures into camera moves that orbit, pan and zoom around a look-at point, and
 * draws on-screen hints for the gesture in progress. onTouchDown picks a gesture mode from where
 * the first finger lands, fixes a drag plane and moves the look-at onto what lies along the view
 * direction. Later move events read that start state to drag over the plane, tilt the camera, or
 * pinch-zoom and twist with two fingers. Picking runs against the registered models and the
 * horizontal planes from addPlane. With sliding enabled, moves feed samples to the sliding
 * animators; touch-up may start one, and onUpdate then advances it each frame while it takes over
 * drawing.
 */
package com.cybevia.o2mapmobile.inputhandler;

import android.opengl.GLES20;
import android.view.MotionEvent;

import com.cybevia.o2mapmobile.Camera;
import com.cybevia.o2mapmobile.CameraAnimator;
import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.HandlingContext;
import com.cybevia.o2mapmobile.Model;
import com.cybevia.o2mapmobile.View;
import com.cybevia.o2mapmobile.camera.MultiCameraAnimator;
import com.cybevia.o2mapmobile.camera.SlidingPanningAnimator;
import com.cybevia.o2mapmobile.camera.SlidingRotationAnimator;
import com.cybevia.o2mapmobile.camera.ZoomInAnimator;
import com.cybevia.o2mapmobile.element.ElementHelper;
import com.cybevia.o2mapmobile.element.Material;
import com.cybevia.o2mapmobile.element.Representation;
import com.cybevia.o2mapmobile.element.Representation.RenderInfo;
import com.cybevia.o2mapmobile.geometry.Angle;
import com.cybevia.o2mapmobile.geometry.Line;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Plane;
import com.cybevia.o2mapmobile.geometry.Quaternion;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.pick.PickInfo;
import com.cybevia.o2mapmobile.pick.PickSupport;
import com.cybevia.o2mapmobile.pick.PickedObject;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;
import com.cybevia.o2mapmobile.util.extent.FastRay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrbitInputHandler extends BasicInputHandler {

	/**
	 * These values are passed to animators.get, so they must stay in step with the order in which
	 * the constructor adds the three animators.
	 */
	public final static int SLIDING_PANNING = 0;
	public final static int ZOOMIN = 1;
	public final static int SLIDING_ROTATION = 2;
	
    /**
     * Holds the sliding panning, zoom-in and sliding rotation animators; onUpdate advances the
     * current one and draw hands it the frame while it is set.
     */
    private MultiCameraAnimator animators = null;

    private int touchCount = 0;
    private float startTouchY = 0f;
    private double startDistance = 0f;
    // 0: pan by screen delta, 1: bottom edge drag, 2: right edge rotation, 3: pan by drag
    private int gestureMode = 0;
    /**
     * Set by a right-edge touch and by two-pointer moves, cleared on touch up; while set, draw
     * shows the circle and sphere at the look-at.
     */
    private boolean pivotVisible = false; 

    /**
     * Drag state fixed in onTouchDown: the look-at, plane hit point and eye position at
     * touch-down. panCameraByDrag offsets from these rather than from the previous frame, so error
     * does not pile up over a long drag.
     */
    private Vector startLookAt = null;
    private Vector startPickPoint = null;
    private Vector startCameraPosition = null;
    private Plane dragPlane = null;
    
    private boolean dragged = false; // Are we in the process of a drag?
    /**
     * Set by the first two-pointer move and cleared only in onTouchDown, so after a two-finger
     * gesture single-pointer moves are ignored until the next first touch.
     */
    private boolean rotating = false;
    /**
     * Set by onFling and cleared in onTouchDown; while set, both move handlers do nothing.
     */
    private boolean flinging = false;
    /**
     * Two-finger start state from onTouchPointerDown: the picked point under the pointers' centre
     * and their spacing. onTouchPointerMove pans and zooms relative to these.
     */
    private Vector startPoint = null;
    private float startScreenX;
    private float startScreenY;
    private int startTouchCount = 0;
    /**
     * Pointer direction from the last two-pointer event; the twist angle is measured against it
     * and it is replaced every move, so rotation is applied in small steps.
     */
    private Vector previousVector = null;
    
    private boolean verticalRotation = true;
    private boolean horizontalRotation = true;
    /**
     * When false, rotateCamera resets the tilt whenever the camera turns upside down or looks
     * upward.
     */
    private boolean upsideDown = true;
    private boolean slidingPanning = false;
    private boolean slidingRotation = false;
    private boolean drawing = true;
    private Representation cornerRepresentation = null;    
    private Representation filledCircle = null;    
    private Representation circleOutline = null;   
    private Representation pivotSphere = null;    

    /**
     * Z heights of horizontal pick planes, stored as Float; pickAt builds a plane for each on
     * every pick.
     */
    private ArrayList planes = null;
    private ArrayList models = null;    

    /**
     * When set, panCameraByDrag clamps the look-at's x and y into this box, and the sliding
     * panning animator gets the same box.
     */
    private AxisAlignedBox limitBoundary = null;
    
    public OrbitInputHandler() {
    	super();
    	
        // Add order fixes each animator's index, which must match SLIDING_PANNING, ZOOMIN and
        // SLIDING_ROTATION.
        animators = new MultiCameraAnimator();        

        SlidingPanningAnimator slidingPanningAnimator = new SlidingPanningAnimator();
        animators.add(slidingPanningAnimator);

        ZoomInAnimator zoomInAnimator = new ZoomInAnimator();
        animators.add(zoomInAnimator);
   
        SlidingRotationAnimator slidingRotationAnimator = new SlidingRotationAnimator();
        animators.add(slidingRotationAnimator);
        
        createQuadRepresentation();
        createCircleRepresentations();
         
        // create pivot sphere
        Material m = new Material();
		m.setAmbient(new Color(255, 255, 255, 128));
		m.setDiffuse(new Color(255, 0, 0, 128));
		m.setSpecular(new Color(0, 0, 0, 0));
		m.setUseLight(false);
		m.setShininess(64);
		m.setTransparent(false);
        // Unit-diameter sphere; draw scales it to a tenth of the pivot circle's scale radius.
        pivotSphere = ElementHelper.fromSphere(0.5, 10, 10, m).getRepresentation();
    }

    public boolean isVerticalRotation() {
		return verticalRotation;
	}
	
	public boolean isSlidingPanning() {
		return slidingPanning;
	}
	
	public void setSlidingPanning(boolean slidingPanning) {
		this.slidingPanning = slidingPanning;
	}
	
	public boolean isSlidingRotation() {
		return slidingRotation;
	}
	
	public void setSlidingRotation(boolean slidingRotation) {
		this.slidingRotation = slidingRotation;
	}
	
	public void setVerticalRotation(boolean verticalRotation) {
		this.verticalRotation = verticalRotation;
	}
	
	public boolean isHorizontalRotation() {
		return horizontalRotation;
	}
	
	public void setHorizontalRotation(boolean horizontalRotation) {
		this.horizontalRotation = horizontalRotation;
	}
	
	public boolean isUpsideDown() {
		return upsideDown;
	}
	
	public void setUpsideDown(boolean upsideDown) {
		this.upsideDown = upsideDown;
	}

	public boolean isDrawing() {
		return drawing;
	}

	public void setDrawing(boolean drawing) {
		this.drawing = drawing;
	}

	/**
     * Stop any current view animation.
     */
    public void clearAnimation() {
        // Redraw is turned off first because setCurrentUpdator(null) only ever turns it on.
        this.setRedraw(false);
        this.setCurrentUpdator(null);
    }
    
    /**
     * Makes the animator current; redraw is requested for a non-null one and left unchanged for
     * null.
     */
    public void setCurrentUpdator(CameraAnimator animator) {
    	
    	animators.setCurrentAnimator(animator);
		if (animator != null) {
			this.setRedraw(true);
		}
    }
    
    /**
     * The value z adds a pick plane z = z, with normal (0, 0, 1).
     */
    public void addPlane(float z) {
    	if (planes == null) planes = new ArrayList();
    	planes.add(new Float(z));
    }
    
    public void addModel(Model model) {
    	if (models == null) models = new ArrayList();
    	models.add(model);
    }

	public AxisAlignedBox getLimitBoundary() {
		return limitBoundary;
	}

	/**
	 * The box is also forwarded to the sliding panning animator, so a slide after the finger lifts
	 * is limited too.
	 */
	public void setLimitBoundary(AxisAlignedBox limitBoundary) {
		this.limitBoundary = limitBoundary;
		((SlidingPanningAnimator) animators.get(SLIDING_PANNING)).setLimitBoundary(limitBoundary);
	}

	@Override
	public boolean onTouchEvent(HandlingContext hc) {
		
		return super.onTouchEvent(hc);
	}
	
	@Override
	public void onUpdate(DrawContext dc) {
		
		animators.update(dc);
		// A finished animator has been dropped, so no further frames are needed for it.
		if (animators.getCurrnetAnimator() == null) this.setRedraw(false);
	}
	
    /**
     * Collects every hit along the ray: one per model whose pickObject returns non-null, then one
     * per plane the ray crosses, each plane hit given an upward normal and its distance from the
     * ray origin. Choosing among the hits is left to the caller's resolvePick or resolveLastPick.
     */
    private PickSupport pickAt(Line pickRay) {
        Vector pickOrigin = pickRay.getOrigin();
        PickInfo pickInfo = new PickInfo(0, 0, true);
        pickInfo.setPickingRay(new FastRay(pickOrigin, pickRay.getDirection()));
    	PickSupport pickSupport = new PickSupport();
    	
        if (models != null) {
        	Iterator iter = models.iterator();
        	while (iter.hasNext()) {
        		Model model = (Model) iter.next();
        		PickedObject pick = model.pickObject(pickInfo);
        		if (pick != null) {
        			pickSupport.addPickedObject(pick);
        		}
        	}
        }
        
        if (planes == null) return pickSupport;
    	
		Iterator iter = planes.iterator();
    	while (iter.hasNext()) {
    		Float z = (Float) iter.next();
    		// Normal (0, 0, 1) with d = -z gives the plane at height z; for z = 5, d = -5.
    		Plane plane = new Plane(0, 0, 1, -z.floatValue());
    		Vector pickPoint = plane.intersect(pickRay);
    		if (pickPoint == null) continue;
    		
            double dist = pickRay.getOrigin().distanceTo3(pickPoint);
            pickSupport.addPickedObject(PickedObject.fromElementPick(null, null, pickPoint, new Vector(0, 0, 1, 0), dist, null, null));
    	}
    	
        return pickSupport;
    }
    
    /**
     * Casts a ray from the eye along the view direction, so the hit lies on the line of sight.
     * resolved selects resolvePick, otherwise resolveLastPick is used.
     */
    private void moveLookAtToPick(View view, boolean resolved) {
    	Vector cameraPosition = view.getCamera().getPosition();
    	Vector viewVector = view.getCamera().getViewVector();
    	Line pickRay = new Line(cameraPosition, viewVector);
    	PickSupport pickSupport = pickAt(pickRay);
        PickedObject pick = resolved?pickSupport.resolvePick():pickSupport.resolveLastPick();
        if (pick == null) return;
        Vector pickPoint = pick.getPickedPoint();
        if (pickPoint == null) return;
    	
    	Camera camera = view.getCamera();
    	Vector lookAtPt = pickPoint;
    	double dist = view.getCamera().getPosition().distanceTo3(lookAtPt);
    	// A hit within 0.1 of the eye is ignored, which keeps the camera distance from shrinking
    	// to almost nothing.
    	if (dist > 0.1) {
    		camera.setDistance(dist);
    		camera.setLookAtPosition(lookAtPt);
         }
    }
    
    /**
     * Both circles have radius 0.5 and 30 segments; draw scales them by the same matrix, so the
     * outline rims the filled disk.
     */
    private void createCircleRepresentations() {
		Material material = new Material();
		material.setAmbient(new Color(255, 255, 255, 128));
		material.setDiffuse(new Color(0, 0, 255, 128));
		material.setSpecular(new Color(0, 0, 0, 0));
		material.setUseLight(false);
		material.setShininess(64);
		material.setTransparent(true);
		filledCircle = ElementHelper.fromCircleRepresentation(0.5f, 30, false, material);
		
		material = new Material();
		material.setAmbient(new Color(255, 255, 255, 128));
		material.setDiffuse(new Color(255, 255, 255, 128));
		material.setSpecular(new Color(0, 0, 0, 0));
		material.setUseLight(false);
		material.setShininess(64);
		material.setTransparent(true);
		circleOutline = ElementHelper.fromCircleLineRepresentation(0.5f, 30, 3.0f, false, material);
    }
    
    /**
     * Builds a unit square at z = 1 used for the right-edge overlay; draw scales and places it in
     * pixel units.
     */
    private void createQuadRepresentation() {
		List<Vector> points = new ArrayList();
		List<Integer> indices = new ArrayList();
    	
		// Vertices follow triangle strip order, so indices 0-1-2 and 1-2-3 form two triangles
		// covering the square.
		points.add(new Vector(0, 0, 1, 1));
		points.add(new Vector(1, 0, 1, 1));
		points.add(new Vector(0, 1, 1, 1));
		points.add(new Vector(1, 1, 1, 1));
		
       	indices.add(new Integer(0));
    	indices.add(new Integer(1));
    	indices.add(new Integer(2));
    	indices.add(new Integer(3));

		Representation repl = new Representation();
		RenderInfo ri = repl.addRenderInfo();
		ri.createVertices(points.size());
		for (int i=0;i<points.size();i++) {
			Vector v = points.get(i);
			ri.setVertex(i, (float) v.x, (float) v.y, (float) v.z);
		}
		ri.getStatus().setUseVertex(true);
		ri.getStatus().setUseTexCoords(false);
		ri.getStatus().setUseTexture(false);
		
		ri.createIndices(indices.size());
		for (int i=0;i<indices.size();i++) {
			ri.setIndex(i, (short) indices.get(i).intValue());
		}
		
		Material material = new Material();
		material.setAmbient(new Color(255, 255, 255, 128));
		material.setDiffuse(new Color(0, 0, 255, 128));
		material.setSpecular(new Color(0, 0, 0, 0));
		material.setUseLight(false);
		material.setShininess(64);
		material.setTransparent(true);
		ri.setMaterial(material);
		ri.getStatus().setUseMaterial(true);
		
		// No depth test, so the overlay draws over the scene; culling is off, so winding does not
		// matter.
		ri.setDepthTest(false);
		ri.setDrawCommand(GLES20.GL_TRIANGLE_STRIP);
		ri.getStatus().setUseVBO(false);
		ri.setFrontFace(GLES20.GL_CCW);
		ri.setEnableCull(false);
		
		AxisAlignedBox extent = new AxisAlignedBox();
		for (int i=0;i<points.size();i++) {
			extent.update(points.get(i));
		}
		repl.setExtent(extent);
		
		cornerRepresentation = repl;
    }
    
    @Override
    public void draw(DrawContext dc) {
    	// In UPDATE_CONTEXT mode every representation's context is reset and only an active
    	// animator draws; no overlay is drawn in that pass.
    	if (cornerRepresentation == null || filledCircle == null) return;
    	
    	if (dc.getModelDrawMode() == DrawContext.ModelDrawMode.UPDATE_CONTEXT) {
    		
    		cornerRepresentation.resetContext();
    		filledCircle.resetContext();
    		circleOutline.resetContext();
    		pivotSphere.resetContext();
    		
    		if (animators.getCurrnetAnimator() != null) {
    			animators.draw(dc);
    		}
    		
    		return;
    	}


    	// While an animator runs it draws instead of the gesture overlay.
    	if (animators.getCurrnetAnimator() != null) {
    		animators.draw(dc);
    		return;
    	}
    	
    	if (!isDrawing()) return;

		View view = dc.getCurrentView();
		// The matrices are saved here and restored at the end, because the overlay replaces all
		// three.
		Matrix oldModel = dc.getCurrentModelMatrix();
		Matrix oldView = dc.getCurrentCameraMatrix();
		Matrix oldProj = dc.getCurrentPerspectiveMatrix();
		
		Matrix m = null;
		
		if (pivotVisible) {
	        double sY = view.getViewportHeight();
	        double sX = view.getViewportWidth();
	        double height = 0.0;
	        double width = 0.0;
	        // fac is height over width; the width estimate scales the field of view by it.
	        double fac = sY / sX;
	        View v = view;
	        // Visible extent at the look-at depth is (distance - near) * tan(fov / 2) * 2. With
	        // distance 11, near 1 and fov 90: height = 10 * 1 * 2 = 20; with fac 0.5 the width is
	        // 10 * tan(22.5) * 2 ≈ 8.28, so radius ≈ 4.14.
	        height = (v.getCamera().getDistance() - v.getNear())
	                * Math.tan(Math.toRadians(v.getFieldOfView().getDegrees() * 0.5)) * 2;

	        width = (v.getCamera().getDistance() - v.getNear())
	                * Math.tan(Math.toRadians(v.getFieldOfView().getDegrees() * fac * 0.5)) * 2;

	    	double radius = Math.min(height, width) * 0.5;
			
			Vector pt = dc.getCurrentView().getCamera().getLookAtPosition();
			// A zero z scale flattens the disk; with a base radius of 0.5 the circle spans half of
			// radius on each side of the look-at.
			dc.setCurrentModelMatrix(Matrix.fromTranslation(pt.getX(), pt.getY(), pt.z).multiply(Matrix.fromScale(radius, radius, 0.0)));
			filledCircle.draw(dc);
			
			// The outline reuses the model matrix just set for the filled circle.
			circleOutline.draw(dc);
			
			// The sphere gets a tenth of the circle's scale, about 0.41 in the example above.
			radius *= 0.1;
			dc.setCurrentModelMatrix(Matrix.fromTranslation(pt.getX(), pt.getY(), pt.z).multiply(Matrix.fromScale(radius, radius, radius)));
			pivotSphere.draw(dc);
		}
		
		// Mode 2 (right-edge touch) draws the rotation bar. The projection is shifted by half the
		// viewport, and the positions below are pixel offsets from the viewport edge.
		if (gestureMode == 2) {
			m = Matrix.IDENTITY;
			Matrix proj = Matrix.fromOrthographic2D(view.getViewportWidth(),
					view.getViewportHeight()).multiply(Matrix.fromTranslation(-view.getViewportWidth() * 0.5,
							-view.getViewportHeight() * 0.5, 0));
			dc.setCurrentModelMatrix(Matrix.IDENTITY);
			dc.setCurrentCameraMatrix(m);
			dc.setCurrentPerspectiveMatrix(proj);
			
			// One material is shared by both quads, so its diffuse colour is set again before each
			// draw.
			Material material = cornerRepresentation.getRenderInfo(0).getMaterial();
	
			// Fixed 10-pixel margins, unlike the 10% zones in onTouchDown.
			float gap = 10f;
			float bar = 10f;
			
			// The outer white strip covers the rightmost tenth of the width at full height; for a
			// 1000 by 2000 viewport, x 900 to 1000.
			m = Matrix.fromTranslation((((double) view.getViewportWidth() - (double) view.getViewportWidth() * 0.1)), 0f, 0f)
   		 		.multiply(Matrix.fromScale((double) view.getViewportWidth() * 0.1, (double) view.getViewportHeight(), 1.0));
			material.setDiffuse(new Color(255, 255, 255, 128));
			dc.setCurrentModelMatrix(m);
			cornerRepresentation.draw(dc);
	
			// The inner blue strip is inset by 5 pixels per side; in the same example, x 905 to
			// 995 and y 5 to 1995.
			m = Matrix.fromTranslation(((double) view.getViewportWidth() - (double) view.getViewportWidth() * 0.1) + gap * 0.5, gap * 0.5, 0f)
   		 		.multiply(Matrix.fromScale((double) view.getViewportWidth() * 0.1 - bar, (double) view.getViewportHeight() - bar, 1.0));
			material.setDiffuse(new Color(0, 0, 255, 128));
			dc.setCurrentModelMatrix(m);
			cornerRepresentation.draw(dc);
		}
		
		dc.setCurrentModelMatrix(oldModel);
		dc.setCurrentCameraMatrix(oldView);
		dc.setCurrentPerspectiveMatrix(oldProj);
    }

    /**
     * Handles the first pointer touching the screen.
     * 
     * @param hc the <code>HandlingContext</code> describing the situation
     */
    @Override
    protected void onTouchDown(HandlingContext hc) {

    	clearAnimation();
    	
		View view = hc.getView();
		
		flinging = false;
		rotating = false;
    	dragged = false;
    	// Mode 3 (drag pan) is the default; the edge strips below override it.
    	gestureMode = 3;
    	
    	// The zones are 10% of each side: for 1080 by 1920, y >= 1728 gives mode 1 and x >= 972
    	// gives mode 2. The bottom strip wins at the bottom-right corner.
    	float gap = (float) hc.getWidth() * 0.1f;
    	float bar = (float) hc.getHeight() * 0.1f;
    	
    	if (pointers[0].position.y >= hc.getHeight() - bar) {
    		gestureMode = 1;
    	} else if (pointers[0].position.x >= hc.getWidth() - gap) {
			gestureMode = 2;	
			pivotVisible = true;
    	}
    	
    	Line pickRay = view.getRayFromScreenCoord((int) hc.getEvent().getX(0), (int) hc.getEvent().getY(0));
    	
    	// The last gesture's drag state is dropped; it is set again only when this touch hits a plane.
    	dragPlane = null;
    	Plane plane = null;
    	// A view vector with at least 0.3 of its length in z, about 17 degrees off horizontal for
    	// a unit vector, drags over the ground plane z = 0. A flatter view uses a vertical plane,
    	// because a ray nearly parallel to the ground would hit it far away or not at all.
    	if (Math.abs(view.getCamera().getViewVector().getZ()) >= 0.3) {
    		plane = new Plane(0, 0, 1, 0);
    	} else {
        	// prepare a vertical plane through the look at position, spanned by the camera's right vector
			Vector at = view.getCamera().getLookAtPosition();
			Vector a = at.add3(new Vector(0, 0, 1));
			Vector b = at.add3(view.getCamera().getRightVector());
			plane = null;
			// fromPoints throws when the three points give no plane. The handler then returns
			// with no drag plane, skipping the re-centering.
			try {
				plane = Plane.fromPoints(at, b, a);
			} catch (IllegalArgumentException e) {
				System.out.printf("11111111111111111111111111\n");
				return;
			}
    	}
		// dragPlane is set only on a hit; without one, panCameraByDrag returns at once for this
		// gesture.
		Vector ip = plane.intersect(pickRay);
		if (ip != null) {
			dragPlane = plane;
			startPickPoint = ip;
			startCameraPosition = view.getCamera().getPosition();
		} else {
			System.out.printf("no ip\n");
		}
   	
		moveLookAtToPick(view, true);
		// The start look-at is taken after moveLookAtToPick, which moves the look-at and changes
		// the distance so that the eye stays put; panCameraByDrag offsets from this look-at.
		if (ip != null)
			startLookAt = view.getCamera().getLookAtPosition();
    }

    /**
     * Handles an additional pointer touching the screen.
     * 
     * @param hc the <code>HandlingContext</code> describing the situation
     */
    @Override
    protected void onTouchPointerDown(HandlingContext hc, int pointerNumber) {

    	switch (pointerNumber) {
			// Only the second pointer starts the two-finger gesture; later pointers change
			// nothing.
			case 2:
				// resolveLastPick is used here, unlike the single-touch case.
				moveLookAtToPick(hc.getView(), false);
				startTouchY = hc.getEvent().getY(1);
				touchCount = getPointerDistance(hc.getEvent());
				// Read after moveLookAtToPick has changed the distance, so pinch scaling starts
				// from the re-centred camera.
				startDistance = hc.getView().getCamera().getDistance();
				startScreenX = getCenterX(hc.getEvent());
	    		startScreenY = getCenterY(hc.getEvent());
	    		startPoint = pickPosition(hc.getView(), (int) startScreenX, (int) startScreenY);
	    		startTouchCount = getPointerDistance(hc.getEvent());
	    		previousVector = getPointerDirection(hc.getEvent());
				break;
			default:
				break;
		}
    }

    /**
     * Handles the pointers leaving the screen.
     * 
     * @param hc the <code>HandlingContext</code> describing the situation
     */
    @Override
    protected void onTouchUp(HandlingContext hc, float screenX, float screenY) {

    	@SuppressWarnings("unused")
		View view = hc.getView();
    	
    	// With one pointer the pan may keep sliding; with two that moved, the twist may keep
    	// turning. Either animator is cleared if checkSliding declines, so old samples do not
    	// reach the next gesture.
    	if(pointerCount == 1)
    	{
			if (isSlidingPanning()) {

		    	SlidingPanningAnimator panning = (SlidingPanningAnimator) animators.get(SLIDING_PANNING);
				boolean sliding = panning.checkSliding();
				if (sliding) {
					setCurrentUpdator(panning);
				} else {
					panning.clear();
				}
			}
    	}
    	else if(pointerCount == 2)
    	{
			if (pointersMoved) 
			{
				if (isSlidingRotation()) {
					
			    	SlidingRotationAnimator rotation = (SlidingRotationAnimator) animators.get(SLIDING_ROTATION);
					boolean sliding = rotation.checkSliding();
					if (sliding) {
						setCurrentUpdator(rotation);
					} else {
						rotation.clear();
					}
				}
			}
    	}

    	// Back to mode 0 and no pivot, so draw shows no overlay until the next touch-down.
    	gestureMode = 0;
    	pivotVisible = false;
    }

    /**
     * Handles a double tap by zooming in towards the tapped point.
     * 
     * @param hc the <code>HandlingContext</code> describing the situation
     */
    @Override
    protected void onDoubleTap(HandlingContext hc, float screenX, float screenY) {
    
    	View view = hc.getView();
    	
    	Vector startPt = pickPosition(view, (int) screenX, (int) screenY);
    	if (startPt == null) return;
    	
    	Vector lookAtPt = view.getCamera().getLookAtPosition();
    	// The look-at plus (picked point minus look-at) is the picked point, so the zoom targets
    	// the tapped spot.
    	Vector cameraTargetPosition = lookAtPt.add3(startPt.subtract3(lookAtPt));
    	
		ZoomInAnimator zoomIn = (ZoomInAnimator) animators.get(ZOOMIN);
		zoomIn.zoomIn(view.getCamera(), cameraTargetPosition, 0.5);
    	setCurrentUpdator(zoomIn);
    }

    /**
     * Handles a single pointer moving.
     * 
     * @param hc the <code>HandlingContext</code> describing the situation
     */
    @Override
    protected void onTouchMove(HandlingContext hc, float screenX, float screenY) {
    
    	// While a fling or a two-finger twist is active, one-pointer moves are ignored.
    	if (flinging || rotating) return;
    	
    	dragged = true;
    	
    	// Modes 1 and 3 both drag over the plane; mode 0 pans by the raw screen delta.
    	if (gestureMode == 0) {

	    	panCameraByScreenDelta(screenX, screenY, hc.getView());
	    	
    	} else if (gestureMode == 1) {

	    	panCameraByDrag(hc.getEvent(), hc.getView());
	    	
    	} else if (gestureMode == 2) {

    		// A zero x means the right-edge strip only tilts the camera.
    		rotateCamera(0.0f, screenY, hc.getView());
    		
    	} else if (gestureMode == 3) {

    		panCameraByDrag(hc.getEvent(), hc.getView());
    		
    	}
    }

    /**
     * Handles two pointers moving: pans, zooms and rotates around the vertical axis.
     * 
     * @param hc the <code>HandlingContext</code> describing the situation
     */
    @Override
    protected void onTouchPointerMove(HandlingContext hc, float screenX, float screenY) {

    	if (flinging) return;
    	
    	// Locks out one-pointer moves until the next touch-down and shows the pivot.
    	rotating = true;
    	pivotVisible = true;
    	
		View view = hc.getView();

		double angle = 0;
    	
    	float x = (float) ((pointers[1].position.x + pointers[0].position.x) * 0.5);
    	float y = (float) ((pointers[1].position.y + pointers[0].position.y) * 0.5);
    	Vector ip = pickPosition(hc.getView(), (int) x, (int) y);
    	// A gesture begun off the model has no start point to pan from.
    	if (ip == null || startPoint == null) return;

    	// change view center position
    	Vector lookAtPt = view.getCamera().getLookAtPosition().add3(startPoint.subtract3(ip));
    	// Moving the look-at by start point minus current hit keeps the point first picked under
    	// the fingers' centre.
    	view.getCamera().setLookAtPosition(lookAtPt);

    	//change view dist
    	int touchCount = getPointerDistance(hc.getEvent());
    	// delta is the start spacing minus the current spacing, so spreading gives a negative
    	// delta and a smaller distance.
    	int delta = touchCount;
    	delta -= startTouchCount;
    	delta = -delta;
    	
    	double factor = (double) delta;
    	// The delta is divided by half the larger screen side and scaled by the start distance.
    	// For 1080 by 1920 that divisor is 960; a spread of 480 pixels gives factor -0.5 *
    	// startDistance, halving the distance, and a pinch of 480 gives 1.5 times.
    	factor /= (int) (hc.getWidth() > hc.getHeight() ? (float) hc.getWidth() * 0.5f : (float) hc.getHeight() * 0.5f);
    	factor *= startDistance;
    	
    	double newDist = startDistance + factor;
    	
        // A spread past half the larger screen side gives no distance; as in moveLookAtToPick,
        // distances within 0.1 are not taken.
        if (newDist > 0.1)
            view.getCamera().setDistance(newDist);
        
        System.out.printf("distance %f\n", newDist);
        
        //change view rotation
		Vector currentVector = getPointerDirection(hc.getEvent());
		// The sign of the cross product's z picks the turn direction; a zero-length cross
		// (parallel directions) turns nothing.
		Vector cross = previousVector.cross3(currentVector).normalize3();
		// Rounding can put the dot of two unit vectors just past 1, where acos gives NaN.
		angle = Math.acos(Math.max(-1, Math.min(1, currentVector.dot3(previousVector))));
		previousVector = currentVector;
    	
		view.getCamera().getRotation();
		
        double rotation = 0;
        if (isHorizontalRotation()) {
	        // Each step's twist in degrees is applied about the z axis and, with sliding rotation
	        // on, recorded for the slide after release.
	        if (cross.getLength3() != 0) {
	        	if (cross.getZ() >= 0) {
	        		rotation = Math.toDegrees(angle);
	        	} else {
	        		rotation = Math.toDegrees(-angle);
	        	}
	        	view.getCamera().rotateZAxis(rotation);
	        	
	        	if (isSlidingRotation()) {
	        		SlidingRotationAnimator rot = (SlidingRotationAnimator) animators.get(SLIDING_ROTATION);
	        		rot.add(rotation);
	        	}
	        }
        }
		
    }
    
    /**
     * Handles a fling by rotating the camera.
     * 
     * @param hc the <code>HandlingContext</code> describing the situation
     */
    @Override
    protected void onFling(HandlingContext hc, float x, float y) {

    	// Setting flinging blocks further moves until the next touch-down.
    	flinging = true;

    	// x is negated here and again in rotateCamera, so the z rotation is x * 180.
    	rotateCamera(-x, y, hc.getView());
    }

    private void rotateCamera(float x, float y, View view) {
    	
    	Camera camera = view.getCamera();

        if (isHorizontalRotation()) {
	        // Input maps linearly to degrees: x = 1 turns 180 about z, y = 0.5 tilts -45 about the
	        // camera's x axis.
	        double rotationX = -x * 180.0f;
			camera.rotateZAxis(rotationX);
        }
        
        if (isVerticalRotation()) {
	        double rotationY = -y * 90.0f;
			camera.rotateXAxis(rotationY);
			// The tilt is kept from turning over: an up vector pointing down resets the x axis,
			// and a view pointing upward resets it and then tilts 90 degrees.
			if (!isUpsideDown()) {
				if (camera.getUpVector().getZ() < 0) {
					camera.initXAxis();
					return;
				}
				if (camera.getViewVector().getZ() > 0) {
					camera.initXAxis();
					camera.rotateXAxis(90.0f);
					return;
				}
			}
        }
    }
    
    private void panCameraByDrag(MotionEvent currentEvent, View view) {
    		
    	// No plane was hit at touch-down, so this gesture drags nothing.
    	if (dragPlane == null) return;
    	float screenX = currentEvent.getX(0);
    	float screenY = currentEvent.getY(0);
    	if (!hasMoved(pointers[0].position.x, pointers[0].position.y, screenX, screenY)) return;

    	Vector ip = null; 
    	
    	Plane pickPlane = dragPlane;
		
		// change view center position
    	Line currentPickRay = view.getRayFromScreenCoord((int) screenX, (int) screenY);
    	// The ray keeps the touch-down eye position, not the moving camera's, so each frame
    	// compares hits made from one fixed eye.
    	Line dragRay = new Line(startCameraPosition, currentPickRay.getDirection());
		Vector currentPickPoint = pickPlane.intersect(dragRay);
		if (currentPickPoint == null) return;
		
		Vector delta = currentPickPoint.subtract3(startPickPoint);
		// The look-at moves opposite to the hit's movement, so the scene follows the finger.
		delta = delta.getNegative3();
		
		// On the vertical plane the offset is rotated -90 degrees about the camera right vector.
		// Its right component stays, and its z component becomes movement perpendicular to the
		// right vector, so dragging up or down moves along the ground rather than lifting the
		// camera.
		if (pickPlane.getNormal().getZ() != 1) {
			Quaternion q = Quaternion.fromAxisAngle(Angle.fromDegrees(-90), view.getCamera().getRightVector());
			delta = q.transform(delta);
		}
		ip = startLookAt.add3(delta);
		
		// Only x and y are clamped; z is kept. With minX 0 and maxX 100, an x of -5 becomes 0.
		if (getLimitBoundary() != null) {
			double x = ip.x;
			if (x < getLimitBoundary().minX) x = getLimitBoundary().minX;
			if (x > getLimitBoundary().maxX) x = getLimitBoundary().maxX;

			double y = ip.y;
			if (y < getLimitBoundary().minY) y = getLimitBoundary().minY;
			if (y > getLimitBoundary().maxY) y = getLimitBoundary().maxY;
			
			ip = new Vector(x, y, ip.z);
		}
		
		view.getCamera().setLookAtPosition(ip);
		
		if (isSlidingPanning()) {
			SlidingPanningAnimator slide = (SlidingPanningAnimator) animators.get(SLIDING_PANNING);
			// Each sample pairs the screen position with the clamped look-at, for checkSliding on
			// touch up.
			slide.add(screenX, screenY, ip);
			return;
		}
    }
    
    private void panCameraByScreenDelta(float x, float y, View view) {
    	Camera camera = view.getCamera();

	    // The scale is the largest of |eye z|, |look-at z| and |distance|, so panning speeds up as
	    // the camera pulls away. With a scale of 50, x = 0.1 moves 5 units along the right vector.
	    double dist = Math.abs(camera.getPosition().getZ());
    	if (dist < Math.abs(camera.getLookAtPosition().getZ())) dist = Math.abs(camera.getLookAtPosition().getZ());
    	if (dist < Math.abs(camera.getDistance())) dist = Math.abs(camera.getDistance());
    	
		Vector up = camera.getUpVector();
    	Vector right = camera.getRightVector();
		Vector translation = right.multiply3(dist * x);
		translation = camera.getLookAtPosition().add3(translation);
		Vector xV = null;
    	// When the up vector is steep (|z| >= 0.8), y moves the look-at along world z; otherwise
    	// it moves along up projected onto the ground and normalised.
    	if (Math.abs(up.getZ()) < 0.8) {
    		xV = new Vector(up.getX(), up.getY(), 0f).normalize3();
    	} else {
    		xV = new Vector(0, 0, up.getZ() > 0 ? 1 : -1);
    	}
		translation = translation.add3(xV.multiply3(dist * y));
    	
    	camera.setLookAtPosition(translation);
    }

}
