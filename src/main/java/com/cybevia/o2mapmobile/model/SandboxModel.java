/*
 * Holds named elements in a map and links each element's extent helper under its own. Drawing
 * follows the draw context's mode. Context-update and texture passes draw every element; a collect
 * pass only registers the model with the context; a draw pass renders the elements with this
 * model's visible-distance settings. Picking tests every element and tags the chosen hit with this
 * model.
 */
package com.cybevia.o2mapmobile.model;

import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.DrawContext.ModelDrawMode;
import com.cybevia.o2mapmobile.element.Element;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.pick.PickInfo;
import com.cybevia.o2mapmobile.pick.PickSupport;
import com.cybevia.o2mapmobile.pick.PickedObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SandboxModel extends AbstractModel {
    /**
     * The map is a HashMap, so elements are drawn, picked and disposed in no defined order.
     */
    private Map elements;
    /**
     * The check starts off, and both squared bounds are 0.0, until
     * setElementVisibleDistanceSquared or the setter changes them.
     */
    private boolean useElementVisibleDistanceCheck = false;
    private double elementVisibleMinDistanceSquared = 0.0;
    private double elementVisibleMaxDistanceSquared = 0.0;
    public SandboxModel(String name)
    {
        elements = new HashMap();
        this.setName(name);
        this.extentHelper = new SandboxExtentHelper(this);
    }
    public boolean draw(DrawContext dc) {
        // These two modes draw every element with an identity model matrix, even if the model is
        // hidden or out of view.
        if (dc.getModelDrawMode() == DrawContext.ModelDrawMode.UPDATE_CONTEXT ||
                dc.getModelDrawMode() == DrawContext.ModelDrawMode.COLLECT_TEXTURE) {
            for (Iterator it = elements.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry) it.next();
                Element element = (Element) entry.getValue();
                dc.setCurrentModelMatrix(Matrix.IDENTITY);
                element.draw(dc);
            }
            return true;
        }
        // A hidden model returns true without drawing, while a model culled by the frustum returns
        // false.
        if (this.isHidden()) return true;
        if (!this.extentHelper.getExtent().intersects(dc.getCurrentView().getFrustumInModelCoordinates()))
            return false;
        // In the collect pass, the model only queues itself on the context; its elements are drawn
        // later, when the DRAW_TARGET pass reaches this model.
        if (dc.getModelDrawMode() == DrawContext.ModelDrawMode.COLLECT_TARGET) {
            dc.addDrawModel(this);
            return true;
        }
        if (dc.getModelDrawMode() == DrawContext.ModelDrawMode.DRAW_TARGET) {
            for (Iterator it = elements.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry) it.next();
                Element element = (Element) entry.getValue();
                dc.setCurrentModelMatrix(Matrix.IDENTITY);
                // The distance check and bounds are set on the context just before each element
                // draws. The check is turned off again afterwards, so the setting does not carry
                // over to whatever the context draws next.
                dc.setUseCurrentElementVisibleDistanceCheck(useElementVisibleDistanceCheck);
                dc.setCurrentElementVisibleDistanceSquared(elementVisibleMinDistanceSquared, elementVisibleMaxDistanceSquared);
                element.draw(dc);
                dc.setUseCurrentElementVisibleDistanceCheck(false);
            }
            return true;
        }
        // Any other mode draws nothing but still reports success.
        return true;
    }
    public void addElement(String name, Element element)
    {
        // All three arguments are checked before the map is touched, so a rejected call leaves the
        // map and the extent tree unchanged. Empty or duplicate names and null elements all throw.
        if (name == null || name.length() == 0)
            throw new IllegalArgumentException();
        if (elements.containsKey(name))
            throw new IllegalArgumentException();
        if (element == null)
            throw new IllegalArgumentException();
        elements.put(name, element);
        this.extentHelper.addChild(element.getExtentHelper());
        element.getExtentHelper().addParent(this.extentHelper);
        // Refresh the extent.
        this.extentHelper.updateExtent();
    }
    public void removeElement(String name)
    {
        if (name == null)
            throw new IllegalArgumentException();
        Element element = (Element) elements.get(name);
        // An unknown name is a no-op, while a null name throws.
        if (element == null) return;
        elements.remove(name);
        this.extentHelper.removeChild(element.getExtentHelper());
        element.getExtentHelper().removeParent(this.extentHelper);
        // Refresh the extent.
        this.extentHelper.updateExtent();
    }
    public void removeAllElement()
    {
        for (Iterator it = elements.keySet().iterator(); it.hasNext();) {
            String name = (String) it.next();
            // Keys come from the map itself, so getElement finds each one. Unlinking happens
            // before the map is cleared, and the extent is refreshed once at the end.
            Element element = getElement(name);
            extentHelper.removeChild(element.getExtentHelper());
            element.getExtentHelper().removeParent(extentHelper);
        }
        elements.clear();
        extentHelper.updateExtent();
    }
    public Element getElement(String name)
    {
        if (name == null) throw new IllegalArgumentException();
        return (Element) elements.get(name);
    }
    public int size()
    {
        return elements.size();
    }
    /**
     * Returns the HashMap's live key view, so later additions and removals show through it.
     */
    public Set getKeys()
    {
        return elements.keySet();
    }
    public void dispose()
    {
        for (Iterator it = elements.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            Element element = (Element) entry.getValue();
            element.dispose();
        }
    }

    public PickedObject pickObject(PickInfo pickInfo) {
        if (!this.extentHelper.getExtent().intersects(pickInfo.getPickingRay())) return null;
        PickSupport ps = new PickSupport();
        for (Iterator it = elements.entrySet().iterator(); it.hasNext();)
        {
            java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
            Element element = (Element) entry.getValue();
            PickedObject pickedObject = element.pickObject(pickInfo);
            if (pickedObject != null) ps.addPickedObject(pickedObject);
        }
        PickedObject pickedObject = ps.resolvePick();
        // The resolved hit is stamped with this model so the caller knows which sandbox holds the
        // element.
        if (pickedObject != null) pickedObject.setModel(this);
        return pickedObject;
    }
    public double getElementVisibleMinDistanceSquared() {
        return elementVisibleMinDistanceSquared;
    }
    public double getElementVisibleMaxDistanceSquared() {
        return elementVisibleMaxDistanceSquared;
    }
    /**
     * Values are squared distances; for example, to show elements between 10 and 100 units, pass
     * 100 and 10000. Setting them also turns the check on.
     */
    public void setElementVisibleDistanceSquared(double minDistanceSquared, double maxDistanceSquared) {
        elementVisibleMinDistanceSquared = minDistanceSquared;
        elementVisibleMaxDistanceSquared = maxDistanceSquared;
        useElementVisibleDistanceCheck = true;
    }
    public void setUseElementVisibleDistanceCheck(boolean value) {
        this.useElementVisibleDistanceCheck = value;
    }
    public boolean isUseElementVisibleDistanceCheck() {
        return this.useElementVisibleDistanceCheck;
    }
}
