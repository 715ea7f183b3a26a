/*
 * Collects debug geometry such as lines, pyramids, bounding-box lines, spheres and text into one
 * lazily created SandboxModel, and draws it as a Drawable through a single shared instance. The
 * update methods remove whatever was stored under a caller's key and add the new element under it,
 * so repeated calls replace the old shape. The add methods store each element under a fresh
 * generated key, so those elements stay until clear. Every builder and add method returns early
 * when the helper is disabled, while hiding, clearing and drawing ignore that flag.
 */
package com.cybevia.o2mapmobile;

import android.graphics.Typeface;

import com.cybevia.o2mapmobile.drawable.Drawable;
import com.cybevia.o2mapmobile.element.Element;
import com.cybevia.o2mapmobile.element.ElementHelper;
import com.cybevia.o2mapmobile.element.Material;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.model.SandboxModel;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;

public class DebugHelper implements Drawable {
	/**
	 * Created on the first getInstance call and returned from then on.
	 */
	private static DebugHelper instance = null;
	/**
	 * Stays null until getSandboxModel first runs; draw and dispose treat null as having nothing
	 * to show or release.
	 */
	private SandboxModel sandboxModel = null;
	/**
	 * Counter behind getUniqueKey; clear does not reset it, so generated keys keep growing across
	 * clears.
	 */
	private int uniqueKeyIndex = 0;
	private boolean enabled = true;
	public static int debugCount = 0;
	public static int debugFlag = 0;
	/**
	 * Static and advanced before each pick, so the first getRandomColor call gives GREEN (1 % 9 =
	 * 1) and the ninth gives RED.
	 */
	static int colorCounter = 0;
	public static DebugHelper getInstance() {
		if (instance == null) {
			instance = new DebugHelper();
		}
		return instance;
	}
	
	private DebugHelper() {
	}
	
	@Override
	public void dispose() {
		if (sandboxModel != null) {
			sandboxModel.dispose();
		}
	}

	/**
	 * Returns false only when no sandbox model has been created yet; otherwise it draws and
	 * returns true whatever the model's draw returns.
	 */
	@Override
	public boolean draw(DrawContext drawContext) {
		if (sandboxModel==null) {
			return false;
		}
		sandboxModel.draw(drawContext);
		return true;
	}
	
	private SandboxModel getSandboxModel() {
		if (sandboxModel == null) {
			sandboxModel = new SandboxModel("DebugHelperAdd");
		}
		return sandboxModel;
	}
	
	/**
	 * Yields "Debug0", "Debug1" and so on, one higher on each call, so keys from separate add
	 * calls do not collide.
	 */
	public String getUniqueKey() {
		String result = String.format("Debug%d",uniqueKeyIndex);
		uniqueKeyIndex++;
		return result;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Creates the sandbox model if needed and does not check the enabled flag, unlike the add and
	 * update methods.
	 */
	public void setHidden(boolean hidden) {
		getSandboxModel().setHidden(hidden);
	}
	
	public boolean getHidden() {
		return getSandboxModel().isHidden();
	}
	
	/**
	 * Removes keyed and generated elements alike.
	 */
	public void clear() {
		getSandboxModel().removeAllElement();
	}
	
	/**
	 * Cycles through nine colours in a fixed order, so the name overstates it: the sequence is the
	 * same on every run.
	 */
	public Color getRandomColor() {
		Color result = null;
		colorCounter++;
		switch (colorCounter % 9) {
		case 0: result = Color.RED; break;
		case 1: result = Color.GREEN; break;
		case 2: result = Color.BLUE; break;
		case 3: result = new Color(255,255,0,255); break;
		case 4: result = new Color(255,0,255,255); break;
		case 5: result = new Color(0,255,255,255); break;
		case 6: result = Color.WHITE; break;
		case 7: result = Color.BLACK; break;
		case 8: result = Color.GRAY; break;
		}
		return result;
	}
	
	/**
	 * Removing before adding makes a second call with the same key replace the line rather than
	 * add another; value is narrowed to float for ElementHelper.fromPoints.
	 */
	public void updateLine(String key, Vector v1, Vector v2, double value, Color color, boolean depthTest) {
		if (!isEnabled()) {
			return;
		}
		getSandboxModel().removeElement(key);
		Element lineElement = ElementHelper.fromPoints(v1, v2, 0, (float)value, color, depthTest, false);
		getSandboxModel().addElement(key, lineElement);
	}
	
	/**
	 * The end point is v1 plus dir scaled to the given length, so from (1,1,1) with dir (0,0,5)
	 * and length 2 the line ends at (1,1,3).
	 */
	public void updateLineDir(String key, Vector v1, Vector dir, double length, double value, Color color, boolean depthTest) {
		if (!isEnabled()) {
			return;
		}
		getSandboxModel().removeElement(key);
		Vector normal = dir.normalize3();
		Vector normal2 = normal.multiply3(length);
		Vector v2 = v1.add3(normal2);
		Element lineElement = ElementHelper.fromPoints(v1, v2, 0, (float)value, color, depthTest, false);
		getSandboxModel().addElement(key, lineElement);
	}
	
	/**
	 * The first two size arguments get half of scale and the third gets the full scale, so scale 4
	 * passes 2, 2 and 4.
	 */
	public void updateQuadPyramid(String key, Vector point, double scale, Color color) {
		if (!isEnabled()) {
			return;
		}
		getSandboxModel().removeElement(key);
		double scale2 = scale * 0.5;
		Element quadPyramid = ElementHelper.quadPyramidFromPoint(point.x, point.y, point.z, scale2, scale2, scale, color, color, color, false);
		getSandboxModel().addElement(key, quadPyramid);
	}

	public void updateBoundLine(String key, AxisAlignedBox box, float lineWidth, Color color) {
		if (!isEnabled()) {
			return;
		}
		getSandboxModel().removeElement(key);
		Element boundLine = ElementHelper.fromBoundLine(box, lineWidth, color, false);
		getSandboxModel().addElement(key, boundLine);
	}
	
	public void updateElement(String key, Element element) {
		if (!isEnabled()) {
			return;
		}
		getSandboxModel().removeElement(key);
		getSandboxModel().addElement(key, element);
	}

	/**
	 * Builds an unlit, transparent 10x10 sphere that uses the colour for ambient and diffuse and
	 * white for specular. The transform is cleared before translating so no earlier transform is
	 * combined in, and the matrix is recomputed before the extent is updated so the extent
	 * reflects the final position.
	 */
	public void updateSphere(String key, Vector point, double scale, Color color) {
		if (!isEnabled()) {
			return;
		}
		getSandboxModel().removeElement(key);
		Material lineMat = new Material();
		lineMat.setAmbient(color);
		lineMat.setDiffuse(color);
		lineMat.setSpecular(Color.WHITE);
		lineMat.setUseLight(false);
		lineMat.setShininess(64);
		lineMat.setTransparent(true);		
		Element lineElement = ElementHelper.fromSphere(scale, 10, 10, lineMat);		
		lineElement.getTransform().clearTransform();
		lineElement.getTransform().setTranslation(point.x, point.y, point.z);
		lineElement.getTransform().calcMatrix();
		lineElement.getExtentHelper().updateExtent();
		getSandboxModel().addElement(key, lineElement);
	}

	/**
	 * Goes through addElement, which checks the enabled flag again and assigns a generated key.
	 */
	public void addLine(Vector v1, Vector v2, double value, Color color, boolean depthTest) {
		if (!isEnabled()) {
			return;
		}
		
		Element lineElement = ElementHelper.fromPoints(v1, v2, 0, (float)value, color, depthTest, false);	
		addElement(lineElement);
	}
	
	/**
	 * Computes the same end point as updateLineDir, then hands off to addLine.
	 */
	public void addLineDir(Vector v1, Vector dir, double length, double value, Color color, boolean depthTest) {
		if (!isEnabled()) {
			return;
		}
		Vector normal = dir.normalize3();
		Vector normal2 = normal.multiply3(length);
		Vector v2 = v1.add3(normal2);
		addLine(v1,v2,value,color,depthTest);
	}

	/**
	 * Builds the same sphere as updateSphere but stores it under a generated key.
	 */
	public void addSphere(Vector point, double scale, Color color) {
		if (!isEnabled()) {
			return;
		}
		Material lineMat = new Material();
		lineMat.setAmbient(color);
		lineMat.setDiffuse(color);
		lineMat.setSpecular(Color.WHITE);
		lineMat.setUseLight(false);
		lineMat.setShininess(64);
		lineMat.setTransparent(true);		
		Element lineElement = ElementHelper.fromSphere(scale, 10, 10, lineMat);		
		lineElement.getTransform().clearTransform();
		lineElement.getTransform().setTranslation(point.x, point.y, point.z);
		lineElement.getTransform().calcMatrix();
		lineElement.getExtentHelper().updateExtent();
		addElement(lineElement);
	}
	
	public void addQuadPyramid(Vector point, double scale, Color color) {
		if (!isEnabled()) {
			return;
		}
		double scale2 = scale * 0.5;
		Element quadPyramid = ElementHelper.quadPyramidFromPoint(point.x, point.y, point.z, scale2, scale2, scale, color, color, color, false);
		addElement(quadPyramid);
	}

	public void addBoundLine(AxisAlignedBox box, float lineWidth, Color color) {
		if (!isEnabled()) {
			return;
		}
		Element boundLine = ElementHelper.fromBoundLine(box, lineWidth, color, false);
		addElement(boundLine);
	}
	
	/**
	 * The billboard is text.length() * lineWidth wide and lineWidth high, so "abc" with lineWidth
	 * 10 is 30 by 10.
	 */
	public void addText(String text, Vector point, float lineWidth, boolean depthTest, Color color) {
		if (!isEnabled()) {
			return;
		}
		Typeface typeface = Typeface.create("", Typeface.NORMAL);
		Element textElement = ElementHelper.fromTextScreenBillboard(point, 0, 0, text.length() * lineWidth, lineWidth, 0, depthTest, text, 200, typeface, color);
		addElement(textElement);
	}
	
	/**
	 * Because each element gets a fresh key, clear is the only way to remove it.
	 */
	public void addElement(Element element) {
		if (!isEnabled()) {
			return;
		}
		getSandboxModel().addElement(getUniqueKey(), element);
	}
}
