/*
 * Records one pick hit: the picked element, its distance, and optionally the matrix, hit point,
 * normal, owning model and top element. Instances come only from the fromElementPick factories,
 * all of type ELEMENT. They order by distance, so PickSupport's queue yields the nearest first.
 * Only the model and top element can change after creation.
 */
package com.cybevia.o2mapmobile.pick;

import com.cybevia.o2mapmobile.Model;
import com.cybevia.o2mapmobile.element.Element;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Vector;

/**
 * Stores the essential properties of a picked object for
 * further evaluation.
 *
 */
public class PickedObject implements Comparable {

    private final PickedObjectType type;
    private final Object object;
    private final Vector pickedPoint;
    private final Vector pickedNormal;
    private final Matrix currentMatrix;
    private final double distance;
    private Model model;
    private Element topElement;

    private PickedObject(PickedObjectType type, Object object, Matrix matrix, Vector pickedPoint, Vector normal, double distance, Model parentModel, Element topElement) {
        this.type = type;
        this.object = object;
        this.pickedPoint = pickedPoint;
        this.pickedNormal = normal;
        this.currentMatrix = matrix;
        this.distance = distance;
        this.model = parentModel;
        this.topElement = topElement;
    }

    /**
     * Leaves the picked point and normal null.
     */
    public static PickedObject fromElementPick(Element picked, Matrix matrix, double distance, Model parentModel, Element topElement) {
        return new PickedObject(PickedObjectType.ELEMENT, picked, matrix, null, null, distance, parentModel, topElement);
    }

    /**
     * Leaves the matrix, point, normal, model and top element null.
     */
    public static PickedObject fromElementPick(Element picked, double distance) {
        return new PickedObject(PickedObjectType.ELEMENT, picked, null, null, null, distance, null, null);
    }

    public static PickedObject fromElementPick(Element picked, Matrix matrix, Vector pickedPoint, Vector normal, double distance, Model parentModel, Element topElement) {
        return new PickedObject(PickedObjectType.ELEMENT, picked, matrix, pickedPoint, normal, distance, parentModel, topElement);
    }

    public Vector getPickedNormal() {
        return pickedNormal;
    }

    public Vector getPickedPoint() {
        return pickedPoint;
    }

    public Object getObject() {
        return object;
    }

    public Matrix getCurrentMatrix() {
        return currentMatrix;
    }

    public PickedObjectType getType() {
        return type;
    }

    public double getDistance() {
        return distance;
    }

    public Model getModel() {
        return model;
    }

    public Element getTopElement() {
        return topElement;
    }

    public void setTopElement(Element topElement) {
        this.topElement = topElement;
    }

    public void setModel(Model model){
        this.model=model;
    }

    public int compareTo(PickedObject pickedObject) {
        // Never returns 0: an equal distance compares as greater, so equally distant hits leave a
        // PriorityQueue in no set order.
        return distance < pickedObject.distance ? -1 : 1;
    }

    @Override
    public int compareTo(Object o) {
        // The cast means that comparing with anything other than a PickedObject throws
        // ClassCastException.
        return compareTo((PickedObject) o);
    }

    /**
     * Nature of pick
     *
     */
    public enum PickedObjectType {
        ELEMENT;
    }
}// end of PickedObject.java
