/*
 * Keeps an ordered list of control points and evaluates a Catmull-Rom spline through them over one
 * parameter t from 0 to 1. Each added point recomputes knotStep, the parameter width of one
 * segment. getInterpolatedPoint uses knotStep to pick a segment and four neighbouring points,
 * which interpolateSegment blends with the cubic basis. The list is created lazily on the first
 * add, so getCount and getControlPoint treat a null list as empty.
 */
package com.cybevia.o2mapmobile.geometry;

import java.util.ArrayList;

//=========================================================
// CatmullRomCurve
//=========================================================
public class CatmullRomCurve {

    //---------------------------------------------------------
    // Data
    //---------------------------------------------------------
    private ArrayList controlPoints = null;
    private double knotStep;


    //---------------------------------------------------------
    // Operations
    //---------------------------------------------------------
    //---------------------------------------------------------
    // addControlPoint
    //---------------------------------------------------------
    public void addControlPoint(Vector point) {
        if (controlPoints == null) {
            controlPoints = new ArrayList();
        }
        controlPoints.add(point);
        // Recomputed on every add. With 5 points the step is 0.25, so t from 0 to 1 covers four
        // segments; with a single point the double division yields positive infinity.
        knotStep	= 1.0 / (controlPoints.size() - 1);
    }

    //---------------------------------------------------------
    // clear
    //---------------------------------------------------------
    public void clear() {
        if (controlPoints != null) {
            controlPoints.clear();
        }
    }

    //---------------------------------------------------------
    // getCount
    //---------------------------------------------------------
    public int getCount() {
        if (controlPoints == null) {
            return 0;
        }
        return controlPoints.size();
    }

    //---------------------------------------------------------
    // getControlPoint
    //---------------------------------------------------------
    public Vector getControlPoint(int index) {
        if (controlPoints == null) {
            return null;
        }
        if (index < 0 || index >= controlPoints.size()) {
            return null;
        }
        return (Vector)controlPoints.get(index);
    }

    //---------------------------------------------------------
    // interpolateSegment
    //---------------------------------------------------------
    private Vector interpolateSegment(double t, Vector p0, Vector p1, Vector p2, Vector p3)  {
        double tt = t * t;
        double ttt = tt * t;
        // Catmull-Rom basis weights: at t = 0 they are 0,1,0,0 and at t = 1 they are 0,0,1,0, so
        // each segment runs exactly from p1 to p2.
        Vector v = p0.multiply3(0.5 * ( (-ttt) + (2.0*tt) - t));
        v = v.add3(p1.multiply3(0.5 * ( (3.0*ttt) - (5.0*tt) + 2.0)));
        v = v.add3(p2.multiply3(0.5 * ( (-3.0*ttt) + (4.0*tt) + t)));
        return v.add3(p3.multiply3(0.5 * (ttt - tt)));
    }

    //---------------------------------------------------------
    // getInterpolatedPoint
    //---------------------------------------------------------
    public Vector getInterpolatedPoint(double t) {		
        // Truncating t / knotStep picks the segment. Neighbours outside the list are clamped to
        // the first or last point, so end segments reuse an endpoint as p0 or p3. At least one
        // point must have been added, since the list is used here without a null check.
        int segment = (int)(t / knotStep);
        int p0		= segment-1;
        if (p0 < 0)	{
            p0 = 0;
        }
        else if (p0 >= controlPoints.size()){
            p0 = controlPoints.size()-1;
        }
        int p1 = segment;
        if (p1 < 0)	{
            p1 = 0;
        }
        else if (p1 >= controlPoints.size()){
            p1 = controlPoints.size()-1;
        }
        int p2 = segment+1;
        if (p2 < 0)	{
            p2 = 0;
        }
        else if(p2 >= controlPoints.size()){
            p2 = controlPoints.size()-1;
        }
        int p3 = segment+2;
        if (p3 < 0)	{
            p3 = 0;
        }
        else if(p3 >= controlPoints.size()){
            p3 = controlPoints.size()-1;
        }

        // This is the local parameter within the segment. With 5 points and t = 0.6, segment is 2,
        // points 1..4 are used and tSegment = (0.6 - 0.5) / 0.25 = 0.4. With t = 1.0, segment is
        // 4, the upper indices clamp to 4, and the result is the last point.
        double tSegment = (t - (knotStep *segment)) / knotStep;
        return interpolateSegment(tSegment, (Vector)controlPoints.get(p0), (Vector)controlPoints.get(p1), (Vector)controlPoints.get(p2), (Vector)controlPoints.get(p3));
    }
}
