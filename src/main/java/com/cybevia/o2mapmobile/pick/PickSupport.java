/*
 * Collects PickedObject results in a PriorityQueue ordered by distance, so each resolvePick call
 * removes and returns the nearest one, or null once the queue is empty. The current matrix starts
 * as Matrix.IDENTITY and is kept alongside the queue for callers to set and read.
 */
package com.cybevia.o2mapmobile.pick;

import com.cybevia.o2mapmobile.geometry.Matrix;

import java.util.Iterator;
import java.util.PriorityQueue;

/**
 * Arranges rendered objects for picking in proper distance
 * order.
 *
 */
public class PickSupport {

    private PriorityQueue pickedObjects = new PriorityQueue();

    private Matrix currentMatrix = Matrix.IDENTITY;

    public PickSupport() {
    }

    public void addPickedObject(PickedObject object) {
        pickedObjects.add(object);
    }

    public PickedObject resolvePick() {
        return (PickedObject) pickedObjects.poll();
    }

    /**
     * Leaves the queue unchanged and returns null when it is empty.
     */
    public PickedObject resolveLastPick() {
        PickedObject object = null;
        Iterator iterator = pickedObjects.iterator();
        while (iterator.hasNext()) {
            object = (PickedObject) iterator.next();
        }

        return object;
    }

    public Matrix getCurrentMatrix() {
        return currentMatrix;
    }

    public void setCurrentMatrix(Matrix matrix) {
        this.currentMatrix = matrix;
    }

}// end of PickSupport.java
