/*
 * Implemented by things that test a PickInfo and return a PickedObject hit.
 */
package com.cybevia.o2mapmobile.pick;

public interface Pickable {

    public PickedObject pickObject(PickInfo picker);
}
