/*
 * Holds the result of a hit test: the hit point, an optional surface normal, a length and a
 * tangent flag. Every constructor requires a non-null point and throws IllegalArgumentException
 * otherwise. The length and normal are filled only by the overloads that take them, and stay 0.0
 * and null elsewhere.
 */
package com.cybevia.o2mapmobile.geometry;

//=========================================================
// Intersection
//=========================================================
public class Intersection {

    //---------------------------------------------------------
    // Data
    //---------------------------------------------------------
    protected Vector intersectionPoint;
    protected Vector intersectionNormal;
    protected double intersectionLength;
    protected boolean tangent;
    /**
     * Set only by the constructor that takes an Object; the other three constructors leave it
     * null.
     */
    protected Object userData;


    //---------------------------------------------------------
    // Construction
    //---------------------------------------------------------
    //---------------------------------------------------------
    // Constructor
    //---------------------------------------------------------
    public Intersection(Vector intersectionPoint, boolean tangent) {
        if (intersectionPoint == null) {
            throw new IllegalArgumentException();
        }
        this.intersectionPoint	= intersectionPoint;
        this.tangent	= tangent;
    }
    public Intersection(Vector intersectionPoint, double intersectionLength, boolean tangent) {
        // Delegates so the null check and the tangent flag are handled in one place.
        this(intersectionPoint, tangent);
        this.intersectionLength	= intersectionLength;
    }

    public Intersection(Vector intersectionPoint, Vector intersectionNormal, double intersectionLength, boolean tangent) {
        // Only the point is validated, so the normal is stored as given and may be null.
        this(intersectionPoint, tangent);
        this.intersectionLength	= intersectionLength;
        this.intersectionNormal	= intersectionNormal;
    }

    //---------------------------------------------------------
    // Constructor
    //---------------------------------------------------------
    public Intersection(Vector intersectionPoint, boolean tangent, Object userData) {
        // Repeats the two-argument constructor's check instead of delegating, then also stores
        // userData.
        if (intersectionPoint == null) {
            throw new IllegalArgumentException();
        }
        this.intersectionPoint	= intersectionPoint;
        this.tangent	= tangent;
        this.userData	= userData;
    }


    //---------------------------------------------------------
    // Operations
    //---------------------------------------------------------
    //---------------------------------------------------------
    // getIntersectionLength
    //---------------------------------------------------------
    public double getIntersectionLength() {
        return intersectionLength;
    }

    //---------------------------------------------------------
    // getIntersectionPoint
    //---------------------------------------------------------
    public Vector getIntersectionPoint() {
        return intersectionPoint;
    }

    //---------------------------------------------------------
    // isTangent
    //---------------------------------------------------------
    public boolean isTangent() {
        return tangent;
    }

    //---------------------------------------------------------
    // getIntersectionNormal
    //---------------------------------------------------------
    public Vector getIntersectionNormal() {
        return intersectionNormal;
    }
}
