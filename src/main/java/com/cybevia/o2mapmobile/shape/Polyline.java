/*
 * Polygonal geometry with no members of its own; all of its behavior is inherited.
 */
package com.cybevia.o2mapmobile.shape;

public class Polyline extends Polygonal {

}
