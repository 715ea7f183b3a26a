/*
 * Represents a node in a scene tree: each Element holds an optional Representation with the
 * geometry and any number of child Elements, and composes its own transform and local coordinate
 * system onto the model matrix it receives. draw walks the tree in one of three modes: a context
 * reset, texture collection, or real drawing with visibility-distance and frustum culling. An
 * ElementExtentHelper kept linked parent-to-child alongside the children list supplies the bounds
 * used for culling and picking. pickObject runs the same descent with a PickSupport that carries
 * the accumulated matrix and gathers hits.
 */
package com.cybevia.o2mapmobile.element;

import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.DrawContext.ModelDrawMode;
import com.cybevia.o2mapmobile.drawable.Drawable;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.pick.PickInfo;
import com.cybevia.o2mapmobile.pick.PickSupport;
import com.cybevia.o2mapmobile.pick.Pickable;
import com.cybevia.o2mapmobile.pick.PickedObject;
import com.cybevia.o2mapmobile.util.extent.Extent;
import com.cybevia.o2mapmobile.util.extent.ExtentHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Element implements Drawable,Pickable {
	/**
	 * Guard so dispose releases children and representation at most once.
	 */
	private boolean disposed = false;
	private String name;
	Representation representation;
	/**
	 * Untyped list of Element; its order is the order children are drawn and picked.
	 */
	private List children;
	private boolean hidden;
	/**
	 * When true, draw skips the frustum test, including the rejection of an element with no
	 * extent; the distance check still applies.
	 */
	private boolean ignoreExtentCheck = false;
	SimpleGeometricTransformSupport transform;
	CoordinateSystem localCoordinateSystem;
	/**
	 * The helper is bound to this element; addChild/removeChild keep its parent and child links in
	 * step with the children list.
	 */
	private ExtentHelper extentHelper = new ElementExtentHelper(this);

	
	public Element() {

		name = null;
		representation = null;
		localCoordinateSystem = new CoordinateSystem();
		transform = new SimpleGeometricTransformSupport();
		children = new ArrayList();
		hidden = false;
	}
	
	

	
	public boolean isHidden() {
		return hidden;
	}
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	
	
	// Constructor와 o2i import 전용 -> Update 를 생략하기 때문에 어지간하면 쓰지 마시오
	public void setRepresentationWithoutUpdate(Representation representation)
	{
		// Unlike setRepresentation, the extent keeps its old value until updateExtent is called.
		this.representation = representation;
	}
	// Constructor와 o2i import 전용 -> Update 를 생략하기 때문에 어지간하면 쓰지 마시오
	public void addChildWithoutUpdate(Element element)
	{
		// Links the extent helpers both ways exactly as addChild does, but leaves the extent
		// recomputation to a later updateExtent.
		children.add(element);
		this.extentHelper.addChild(element.extentHelper);
		element.extentHelper.addParent(this.extentHelper);		
	}
	
	
	
	
	
	public void addChild(Element element)
	{
		children.add(element);
		this.extentHelper.addChild(element.extentHelper);
		element.extentHelper.addParent(this.extentHelper);
		// Recomputed after linking so the new child's bounds can take part.
		this.extentHelper.updateExtent();
	}
	public void removeChild(Element element)
	{
		children.remove(element);
		this.extentHelper.removeChild(element.extentHelper);
		element.extentHelper.removeParent(this.extentHelper);
		this.extentHelper.updateExtent();
	}
	public int getChildrenSize()
	{
		return children.size();
	}
	public Element getChild(int n)
	{
		// An out-of-range index yields null instead of an exception.
		if(n<0 || n>= children.size())
		{
			return null;
		}
		return (Element)children.get(n);
	}

	
	
	public Representation getRepresentation() {
		return representation;
	}
	public void setRepresentation(Representation representation) {
		this.representation = representation;
		this.extentHelper.updateExtent();
	}
	

	public CoordinateSystem getLocalCoordinateSystem() {
		return localCoordinateSystem;
	}
	public SimpleGeometricTransformSupport getTransform() {
		return transform;
	}
	
	////////////////////////////////////////::
	//Extent

	
	public void updateExtent()
	{
		this.extentHelper.updateExtent();
	}
	public Extent getExtent() {
		return extentHelper.getExtent();
	}
	public Extent getExtent(Matrix matrix) {
		return extentHelper.getExtent(matrix);
	}
	
	public ExtentHelper getExtentHelper() {
		return extentHelper;
	}
	
	
	////////////////////////////////////////////
	public void setIgnoreExtentCheck(boolean ignoreExtentCheck)
	{
		this.ignoreExtentCheck = ignoreExtentCheck;
	}
	public boolean isIgnoreExtentCheck() {
		return ignoreExtentCheck;
	}
	////////////////////////////////////////
	
	
	@Override
	public boolean draw(DrawContext context) {

		// UPDATE_CONTEXT reaches every child regardless of hidden, distance or frustum, and never
		// changes the model matrix; the representation is reset after its children.
		if(context.getModelDrawMode() == ModelDrawMode.UPDATE_CONTEXT)
		{
			for(Iterator itr = children.iterator(); itr.hasNext();)
			{
				Element element = (Element)itr.next();
				element.draw(context);
			}
			if(representation != null)
			{
				representation.resetContext();
			}
			return true;
		}
		
		
		// COLLECT_TEXTURE likewise visits the whole subtree, hidden parts included, so textures
		// are gathered even for elements not drawn now.
		if(context.getModelDrawMode() == ModelDrawMode.COLLECT_TEXTURE)
		{
			for(Iterator itr = children.iterator(); itr.hasNext();)
			{
				Element element = (Element)itr.next();
				element.draw(context);
			}
			if(representation != null)
			{
				representation.collectTextures(context);
			}
			return true;
		}
		

		// A hidden element reports true: skipped, but not counted as culled.
		if(hidden)
			return true;
		
		Extent extent = null;
		

		Matrix origModelMatrix = context.getCurrentModelMatrix();

		
		// The extent is taken under the incoming (parent-accumulated) model matrix, so the tests
		// below work in the same space as the camera and frustum.
		if(extentHelper.getExtent() != null)
			extent = extentHelper.getExtent(origModelMatrix);
		
		
		// Squared distances avoid a square root: with min/max squared 100 and 10000, a center 50
		// units away gives 2500 and is drawn, while one 120 away gives 14400 and returns false.
		if(context.isUseCurrentElementVisibleDistanceCheck() && extent != null)
		{
			double dist2 = extent.getCenter().distanceToSquared3(context.getCurrentView().getCamera().getPosition());
			
			if(dist2 <context.getCurrentElementMinVisibleDistanceSquared()
				||		dist2 > context.getCurrentElementMaxVisibleDistanceSquared())
			{
				return false;
			}
		}
		
		
		// Without an extent the element is culled unless ignoreExtentCheck is set.
		if(isIgnoreExtentCheck()==false 
				&& (extent == null 
				|| extent.intersects(context.getCurrentView().getFrustumInModelCoordinates()) == false))
		{
			return false;
		}
		
		

		Matrix matrix = transform.getTransformMatrix();
		Matrix worldMatrix = localCoordinateSystem.getToWorldMatrix();
		// Parent matrix first, then this element's transform, then its local-to-world matrix;
		// children and representation all draw under this product.
		Matrix combinedMatrix = origModelMatrix.multiply(matrix).multiply(worldMatrix);
		
		
		
		for(Iterator itr = children.iterator(); itr.hasNext();)
		{
			Element element = (Element)itr.next();
			// Reset before each child so every child starts from this element's matrix whatever
			// the previous draw left in the context.
			context.setCurrentModelMatrix(combinedMatrix);
			element.draw(context);
		}
		
		


		if(representation != null)
		{
			context.setCurrentModelMatrix(combinedMatrix);
			representation.draw(context);
		}
		
		
		
		// pop model matrix to previous
		context.setCurrentModelMatrix(origModelMatrix);
		
		return true;
	}

	/**
	 * Children are disposed before the representation, and the flag is set only after both.
	 */
	@Override
	public void dispose() {
		if(disposed)
			return;
		
		for(Iterator itr = children.iterator(); itr.hasNext();)
		{
			Element element = (Element)itr.next();
			element.dispose();
		}
		if(representation != null)
		{
			representation.dispose();
		}

		disposed = true;
	}

	@Override
	public PickedObject pickObject(PickInfo ray) {
		// A new PickSupport per query holds the current matrix and the candidate hits.
		PickSupport pickSupport = new PickSupport();
		
		pickSubtree(ray,pickSupport);
		
		// resolvePick chooses among the hits; the result is stamped with the element the query was
		// made on, not necessarily the one hit.
		PickedObject pickedObject = pickSupport.resolvePick();
		
		if(pickedObject != null)
			pickedObject.setTopElement(this);
		
		return pickedObject;
	}

	private Matrix getLocalToWorldMatrix()
	{
		Matrix matrix = transform.getTransformMatrix();
		Matrix worldMatrix = localCoordinateSystem.getToWorldMatrix();		
		// Same product order as draw uses, without the parent matrix.
		return matrix.multiply(worldMatrix);
	}

	
	
	private void pickSubtree(PickInfo ray,PickSupport pickSupport) {
		Matrix origMatrix = pickSupport.getCurrentMatrix();
		Matrix combinedMatrix = origMatrix.multiply(getLocalToWorldMatrix());
		
		// Tested against the ray under the parent matrix; an element with no extent blocks picking
		// of its whole subtree.
		if(extentHelper.getExtent() != null && extentHelper.getExtent(origMatrix).intersects(ray.getPickingRay()))
		{
			if(representation != null)
			{
				pickSupport.setCurrentMatrix(combinedMatrix);
				representation.pick(ray,pickSupport, (this));
			}
			if(children.size() > 0)
			{
				for(Iterator itr = children.iterator(); itr.hasNext();)
				{
					Element element = (Element)itr.next();
					// Restored before each child because the child's own pickSubtree changes the
					// current matrix.
					pickSupport.setCurrentMatrix(combinedMatrix);
					element.pickSubtree(ray,pickSupport);
				}
			}
		}
	}
	

}
