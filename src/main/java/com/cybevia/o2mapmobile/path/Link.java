/*
 * A path edge between two nodes, shaped by a polyline of points. On construction it registers with
 * both nodes and caches the polyline length. Nearest-point queries scan each consecutive pair of
 * points as a segment. Forward and backward visited flags are kept for traversals, and
 * clearVisited resets both.
 */
package com.cybevia.o2mapmobile.path;

import com.cybevia.o2mapmobile.geometry.Line;
import com.cybevia.o2mapmobile.geometry.Vector;

import java.util.List;

public class Link
{
    private final Node fromNode;
    private final Node toNode;
    /**
     * The array is stored as passed and not copied, so the cached length is only valid while the
     * caller leaves it unchanged.
     */
    private final Vector[] underlyingPoints;
    private boolean forwardVisited, backwardVisited;
    private final double lengthUnderlyingPoints;

    public Link(Node fromNode,
                Node toNode,
                Vector[] underlyingPoints)
    {
        this.fromNode = fromNode;
        this.toNode = toNode;
        this.underlyingPoints = underlyingPoints;
        this.forwardVisited = false;
        this.backwardVisited = false;
        // Either node may be null; only the non-null ends record this link.
        if (this.fromNode != null)
            this.fromNode.addLink(this);
        if (this.toNode != null)
            this.toNode.addLink(this);
        // The length is computed once here and never updated.
        lengthUnderlyingPoints = computeLength();
    }

    public void setForwardVisited(boolean visited) { this.forwardVisited = visited; }
    public void setBackwardVisited(boolean visited) { this.backwardVisited = visited; }
    public boolean isForwardVisited() { return this.forwardVisited; }
    public boolean isBackwardVisited() { return this.backwardVisited; }
    public void clearVisited()
    {
        this.setForwardVisited(false);
        this.setBackwardVisited(false);
    }
    public Node getFromNode() { return this.fromNode; }
    public Node getToNode() { return this.toNode; }
    public Vector[] getUnderlyingPoints() { return this.underlyingPoints; }
    public double getLengthUnderlyingPoints() { return this.lengthUnderlyingPoints; }
    /**
     * Sums distanceTo3 over consecutive points. Zero or one point gives a length of 0.0.
     */
    private double computeLength() {
        int n = this.underlyingPoints.length;
        Vector lastPoint = null;
        double length = 0.0;
        for (int i = 0; i < n; ++i) {
            Vector p = this.underlyingPoints[i];
            if (lastPoint != null) {
                length += lastPoint.distanceTo3(p);
            }
            lastPoint = p;
        }
        return length;
    }
    public double getDistanceFromUnderlyingPoints(double x, double y, double z)
    {
        double[] detail = this.getDistanceAndPointFromUnderlyingPoints(x, y, z);
        // -1.0 signals that the polyline has fewer than two points and so no segment to measure
        // against.
        if (detail == null) return -1.0;
        return detail[3];
    }
    public Vector getNearestPointFromUnderlyingPoints(double x, double y, double z)
    {
        double[] detail = this.getDistanceAndPointFromUnderlyingPoints(x, y, z);
        if (detail == null) return null;
        return new Vector(detail[0], detail[1], detail[2]);
    }
    public ShortestDetail getNearestPointAndIndexFromUnderlyingPoints(Vector point)
    {
        return this.getNearestPointAndIndexFromUnderlyingPoints(point.x, point.y, point.z);
    }
    /**
     * The index is that of the segment's starting point. With points p0 to p3, a nearest point on
     * the p1–p2 segment gives index 1.
     */
    public ShortestDetail getNearestPointAndIndexFromUnderlyingPoints(double x, double y, double z)
    {
        double shortestDistance = Double.MAX_VALUE;
        Vector shortestPoint = null;
        Vector pickPoint = new Vector(x, y, z);
        int n = this.underlyingPoints.length;
        Vector lastPoint = null;
        int shortestIndex = 0;
        for (int i = 0; i < n; ++i) {
            Vector p = this.underlyingPoints[i];
            if (lastPoint != null) {
                Vector segmentPoint = Line.nearestPointOnSegment(lastPoint, p, pickPoint);
                double distance = pickPoint.distanceTo3(segmentPoint);
                // The strict comparison keeps the earliest segment when two are equally close.
                if (shortestDistance > distance) {
                    shortestDistance = distance;
                    shortestPoint = segmentPoint;
                    shortestIndex = i - 1;
                }
            }
            lastPoint = p;
        }
        // With fewer than two points, no segment is tested, so null is returned.
        if (shortestPoint == null) return null;
        return new ShortestDetail(shortestIndex, shortestPoint);
    }
    public double[] getDistanceAndPointFromUnderlyingPoints(double x, double y, double z)
    {
        double shortestDistance = Double.MAX_VALUE;
        Vector shortestPoint = null;
        Vector pickPoint = new Vector(x, y, z);
        int n = this.underlyingPoints.length;
        Vector lastPoint = null;
        for (int i = 0; i < n; ++i) {
            Vector p = this.underlyingPoints[i];
            if (lastPoint != null) {
                Vector segmentPoint = Line.nearestPointOnSegment(lastPoint, p, pickPoint);
                double distance = pickPoint.distanceTo3(segmentPoint);
                if (shortestDistance > distance) {
                    shortestDistance = distance;
                    shortestPoint = segmentPoint;
                }
            }
            lastPoint = p;
        }
        if (shortestPoint == null) return null;
        // The result is laid out as x, y, z of the nearest point, followed by the distance to it.
        return new double[] {shortestPoint.x, shortestPoint.y, shortestPoint.z, shortestDistance};
    }
    public void getUnderlyingPoints(int indexFrom, int indexTo, List points)
    {
        for (Vector p: this.getUnderlyingPoints(indexFrom, indexTo))
            points.add(p);
    }
    /**
     * Returns the inclusive run between the two indices, in the order given. For example, (3, 1)
     * gives n = 3 and the points p3, p2, p1, while (2, 2) gives just p2. An index outside the
     * array throws ArrayIndexOutOfBoundsException.
     */
    public Vector[] getUnderlyingPoints(int indexFrom, int indexTo)
    {
        int n = 0;
        n = Math.abs(indexFrom - indexTo) + 1;
        if (n == 0) return null;
        Vector[] points = new Vector[n];
        int index = 0;
        if (indexFrom < indexTo) {
            for (int i = indexFrom; i <= indexTo; ++i) {
                points[index++] = this.underlyingPoints[i];
            }
        }
        else if (indexFrom > indexTo) {
            for (int i = indexFrom; i >= indexTo; --i) {
                points[index++] = this.underlyingPoints[i];
            }
        }
        else {
            points[index++] = this.underlyingPoints[indexFrom];
        }

        return points;
    }
    public Vector getUnderlyingPoint(int index)
    {
        return this.underlyingPoints[index];
    }

    /**
     * Result of the nearest-point search: the starting index of the closest segment, plus the
     * point on it.
     */
    public static class ShortestDetail {
        private final int index;
        private final Vector shortestPoint;

        public ShortestDetail(int index, Vector shortestPoint) {
            this.index = index;
            this.shortestPoint = shortestPoint;
        }

        public int getIndex() {
            return index;
        }

        public Vector getShortestPoint() {
            return shortestPoint;
        }
    }
}
