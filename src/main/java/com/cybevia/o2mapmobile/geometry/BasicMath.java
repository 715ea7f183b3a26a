/*
 * Linear interpolation: mix returns a at param 0 and b at param 1, e.g. mix(0.5, 2, 6) = 2 + 0.5 *
 * 4 = 4.
 */
package com.cybevia.o2mapmobile.geometry;

//=========================================================
// BasicMath
//=========================================================
public class BasicMath {
    static public double mix(double param, double a, double b) {
        return a + param * (b - a);
    }
}
