/*
 * Holds an ordered run of 3D points that forms a path, and measures that path: its total length,
 * the point at a given distance, the segment and projected point nearest to a query location, and
 * the distance along the path to that projection. Static helpers build merged or offset copies and
 * intersect two 2D segments. makePoints must run before setPoint or any data access, because the
 * constructor leaves the array null. The 2D envelope is cached in a field and edits to coordinates
 * do not refresh it, so clone, getMergePoints and getRelativePoints call updateEnvelope on their
 * results.
 */
package com.cybevia.o2mapmobile.shape;

import com.cybevia.o2mapmobile.geometry.Line;
import com.cybevia.o2mapmobile.geometry.Vector;

import java.util.ArrayList;

public class Points implements Geometry {
    /**
     * Set only by makePoints; loops use this count rather than data.length.
     */
    private int numPoints;
    /**
     * Cached x/y bounds; null until the first getEnvelope or updateEnvelope.
     */
    private Envelope envelope;
    /**
     * Public, so callers and the static helpers read and write coordinates directly.
     */
    public Point[] data;

    public Points() {
        this.numPoints = 0;
        this.data = null;
        this.envelope = null;
    }

    /**
     * Replaces any existing points with count fresh Point objects and leaves the cached envelope
     * as it was.
     */
    public void makePoints(final int count) {
        this.numPoints = count;
        this.data = new Point[count];
        for (int i = 0; i < count; ++i) {
            this.data[i] = new Point();
        }
    }

    public void setPoint(final int index, final double x, final double y, final double z) {
        this.data[index].set(x, y, z);
    }

    /**
     * Builds a new array of copied coordinates in reverse order, so Point objects obtained earlier
     * keep their old values and positions.
     */
    public void reverse() {
        final Point[] data = new Point[this.numPoints];
        for (int i = 0; i < this.numPoints; ++i) {
            data[i] = new Point();
            data[i].x = this.data[this.numPoints - 1 - i].x;
            data[i].y = this.data[this.numPoints - 1 - i].y;
            data[i].z = this.data[this.numPoints - 1 - i].z;
        }
        this.data = data;
    }

    /**
     * Returns the stored Point itself, so writes through it change this path.
     */
    public Point getStartPoint() {
        return (this.data == null) ? null : this.data[0];
    }

    public Point getEndPoint() {
        return (this.data == null) ? null : this.data[this.numPoints - 1];
    }

    public void setZValue(final double z) {
        for (int i = 0; i < this.numPoints; ++i) {
            this.data[i].z = z;
        }
    }

    /**
     * Sums straight 3D distances between consecutive points; the result is 0 with fewer than two
     * points.
     */
    public double getLength() {
        double length = 0.0;
        for (int i = 1; i < this.numPoints; ++i) {
            length += this.data[i].distanceTo(this.data[i - 1]);
        }
        return length;
    }

    /**
     * Returns i for the segment data[i]..data[i+1] closest to the target. It returns -1 for fewer
     * than two points or when no projection lands on any segment.
     */
    public int getNearestLinkIndex(final double x, final double y, final double z) {
        if (this.numPoints == 0) {
            return -1;
        }
        if (this.numPoints == 1) {
            return -1;
        }
        final Vector target = new Vector(x, y, z, 1.0);
        double nearestDistance = Double.MAX_VALUE;
        int nearestIndex = -1;
        // For each segment, the point Line reports as nearest to the target is used only if it
        // lies between the segment's start and end. Among those segments, the smallest line
        // distance wins.
        for (int i = 1; i < this.numPoints; ++i) {
            final Vector segmentStart = new Vector(this.data[i - 1].x, this.data[i - 1].y, this.data[i - 1].z, 1.0);
            final Vector segmentEnd = new Vector(this.data[i].x, this.data[i].y, this.data[i].z, 1.0);
            final Vector direction = segmentEnd.subtract3(segmentStart).normalize3();
            final Line line = new Line(segmentStart, direction);
            final Vector projected = line.nearestPointTo(target);
            // skip segments whose projection falls outside the segment
            if (projected.subtract3(segmentStart).getLength3() > segmentEnd.subtract3(segmentStart).getLength3() || projected.subtract3(segmentStart).normalize3().dot3(direction) < 0.0) {
                continue;
            }
            final double distanceTo = line.distanceTo(target);
            // The strict comparison keeps the earlier segment when two distances tie.
            if (!(distanceTo < nearestDistance)) {
                continue;
            }
            nearestDistance = distanceTo;
            // Stores the start index, so the segment from data[1] to data[2] yields 1.
            nearestIndex = i - 1;
        }
        return nearestIndex;
    }

    @Override
    public Points clone() {
        final Points points = new Points();
        points.makePoints(this.getNumPoints());
        for (int i = 0; i < this.getNumPoints(); ++i) {
            points.data[i].x = this.data[i].x;
            points.data[i].y = this.data[i].y;
            points.data[i].z = this.data[i].z;
        }
        points.updateEnvelope();
        return points;
    }

    /**
     * Uses the same segment search as getNearestLinkIndex but returns a new Point at the
     * projection. A one-point path returns its stored point, and the result is null when no
     * projection lands on a segment.
     */
    public Point getNearestPointOnPoints(final double x, final double y, final double z) {
        if (this.numPoints == 0) {
            return null;
        }
        if (this.numPoints == 1) {
            return this.data[0];
        }
        final Vector target = new Vector(x, y, z, 1.0);
        double nearestDistance = Double.MAX_VALUE;
        Point point = null;
        for (int i = 1; i < this.numPoints; ++i) {
            final Vector segmentStart = new Vector(this.data[i - 1].x, this.data[i - 1].y, this.data[i - 1].z, 1.0);
            final Vector segmentEnd = new Vector(this.data[i].x, this.data[i].y, this.data[i].z, 1.0);
            final Vector direction = segmentEnd.subtract3(segmentStart).normalize3();
            final Line line = new Line(segmentStart, direction);
            final Vector projected = line.nearestPointTo(target);
            // skip segments whose projection falls outside the segment
            if (projected.subtract3(segmentStart).getLength3() > segmentEnd.subtract3(segmentStart).getLength3() || projected.subtract3(segmentStart).normalize3().dot3(direction) < 0.0) {
                continue;
            }
            final double distanceTo = line.distanceTo(target);
            if (!(distanceTo < nearestDistance)) {
                continue;
            }
            nearestDistance = distanceTo;
            point = new Point();
            point.x = projected.x;
            point.y = projected.y;
            point.z = projected.z;
        }
        return point;
    }

    /**
     * Adds the full segments before the nearest link to the distance from that link's start to the
     * projection. For example, with (0,0),(10,0),(10,10) and query (12,4), segment 0 is skipped
     * and segment 1 projects to (10,4), giving 10 + 4 = 14.
     */
    public double getLengthfromStartPoint(final double x, final double y, final double z) {
        final Point nearestPointOnPoints = this.getNearestPointOnPoints(x, y, z);
        final int nearestLinkIndex = this.getNearestLinkIndex(x, y, z);
        double length = 0.0;
        for (int i = 0; i < nearestLinkIndex; ++i) {
            length += this.data[i].distanceTo(this.data[i + 1]);
        }
        return length + this.data[nearestLinkIndex].distanceTo(nearestPointOnPoints);
    }

    /**
     * Thins the path so that no two consecutive points are closer than minDistance. It returns
     * null for fewer than two points and a clone for exactly two. Otherwise it returns a new
     * Points, or null if merging leaves fewer than two points.
     */
    public static Points getMergePoints(final Points points, final double minDistance) {
        Points current = points;
        if (points.getNumPoints() <= 1) {
            return null;
        }
        if (points.getNumPoints() == 2) {
            return points.clone();
        }
        // A whole path shorter than minDistance collapses to its first and last points.
        if (points.getLength() < minDistance) {
            current = new Points();
            current.makePoints(2);
            current.setPoint(0, points.getStartPoint().x, points.getStartPoint().y, points.getStartPoint().z);
            current.setPoint(1, points.getEndPoint().x, points.getEndPoint().y, points.getEndPoint().z);
            current.updateEnvelope();
            return current;
        }
        final ArrayList<Point> list = new ArrayList<Point>();
        int merged = 0;
        Points mergedPoints;
        // repeat until no two consecutive points are closer than minDistance
        do {
            merged = 0;
            list.clear();
            // The anchor is the pending output point. A neighbour closer than minDistance is
            // averaged into the anchor, and a farther neighbour causes the anchor to be emitted
            // and the neighbour to become the new anchor.
            Point anchor = current.getStartPoint();
            for (int i = 1; i < current.getNumPoints(); ++i) {
                final Point next = current.data[i];
                final double dx = next.x - anchor.x;
                final double dy = next.y - anchor.y;
                final double dz = next.z - anchor.z;
                if (Math.sqrt(dx * dx + dy * dy + dz * dz) >= minDistance) {
                    list.add(anchor);
                    anchor = next;
                    // The last point has no successor, so it is emitted here explicitly.
                    if (i != current.getNumPoints() - 1) {
                        continue;
                    }
                    list.add(anchor);
                }
                else {
                    // Moves the anchor to the midpoint; for example, (0,0),(1,0),(10,0) with
                    // minDistance 5 gives (0.5,0),(10,0). When this is the last index, the
                    // averaged anchor replaces the original end point.
                    anchor.x = next.x * 0.5 + anchor.x * 0.5;
                    anchor.y = next.y * 0.5 + anchor.y * 0.5;
                    anchor.z = next.z * 0.5 + anchor.z * 0.5;
                    merged = 1;
                    if (i != current.getNumPoints() - 1) {
                        continue;
                    }
                    list.add(anchor);
                }
            }
            mergedPoints = new Points();
            mergedPoints.makePoints(list.size());
            for (int j = 0; j < list.size(); ++j) {
                final Point listed = list.get(j);
                mergedPoints.setPoint(j, listed.x, listed.y, listed.z);
            }
            // Only a pass that merged something feeds the next pass; the first pass without merges
            // leaves mergedPoints as the result.
            if (merged != 0) {
                current = mergedPoints;
            }
        } while (merged != 0);
        Points finalPoints;
        if (mergedPoints.getNumPoints() <= 1) {
            finalPoints = null;
        }
        else {
            mergedPoints.updateEnvelope();
            finalPoints = mergedPoints;
        }
        return finalPoints;
    }

    /**
     * Shifts x and y by the offsets and keeps z, so an offset of (100,50) turns (105,52) into
     * (5,2).
     */
    public static Points getRelativePoints(final Points points, final double offsetX, final double offsetY) {
        final Points relative = new Points();
        relative.makePoints(points.getNumPoints());
        for (int i = 0; i < points.getNumPoints(); ++i) {
            relative.data[i].x = points.data[i].x - offsetX;
            relative.data[i].y = points.data[i].y - offsetY;
            relative.data[i].z = points.data[i].z;
        }
        relative.updateEnvelope();
        return relative;
    }

    /**
     * Walks the segments and accumulates their lengths, then interpolates inside the segment that
     * contains the distance. For example, with (0,0),(10,0),(10,10) and distance 15, the second
     * segment has ratio 0.5, giving (10,5). The result is null when the distance is at or beyond
     * the total length.
     */
    public final Point getPointAt(final double distance) {
        Point point = null;
        double travelled = 0.0;
        for (int i = 1; i < this.numPoints; ++i) {
            final double distanceTo = this.data[i].distanceTo(this.data[i - 1]);
            if (distance < travelled + distanceTo) {
                final double ratio = (distance - travelled) / distanceTo;
                point = new Point();
                point.x = this.data[i - 1].x + (this.data[i].x - this.data[i - 1].x) * ratio;
                point.y = this.data[i - 1].y + (this.data[i].y - this.data[i - 1].y) * ratio;
                point.z = this.data[i - 1].z + (this.data[i].z - this.data[i - 1].z) * ratio;
                break;
            }
            travelled += distanceTo;
        }
        return point;
    }

    public int getNumPoints() {
        return this.numPoints;
    }

    /**
     * Drops the repeated closing point of a ring, so five stored points whose first and last are
     * equal count as 4.
     */
    public int getNumPointsWithoutClosingPoint() {
        if (this.data[0].x == this.data[this.numPoints - 1].x && this.data[0].y == this.data[this.numPoints - 1].y && this.data[0].z == this.data[this.numPoints - 1].z) {
            return this.numPoints - 1;
        }
        return this.numPoints;
    }

    @Override
    public Envelope getEnvelope() {
        // Computes the bounds lazily on first request and serves the cached value afterwards.
        if (this.envelope == null) {
            this.updateEnvelope();
        }
        return this.envelope;
    }

    @Override
    public void updateEnvelope() {
        // Only x and y enter the bounds; z is ignored.
        final Envelope envelope = new Envelope();
        for (int i = 0; i < this.numPoints; ++i) {
            envelope.expand(this.data[i].x, this.data[i].y);
        }
        this.envelope = envelope;
    }

    /**
     * Returns the z component of the 2D cross product; its sign gives the turn direction from a to
     * b.
     */
    private static double cross(final double ax, final double ay, final double bx, final double by) {
        return ax * by - ay * bx;
    }

    private static double dot(final double ax, final double ay, final double bx, final double by) {
        return ax * bx + ay * by;
    }

    /**
     * Returns 1 if p lies within the segment's span. The test uses x unless the segment is
     * vertical, in which case it uses y. Callers use it only after collinearity is established, so
     * one coordinate is enough.
     */
    private static int isInSegmentRange(final double px, final double py, final double x1, final double y1, final double x2, final double y2) {
        if (x1 != x2) {
            if (x1 <= px && px <= x2) {
                return 1;
            }
            if (x1 >= px && px >= x2) {
                return 1;
            }
        }
        else {
            if (y1 <= py && py <= y2) {
                return 1;
            }
            if (y1 >= py && py >= y2) {
                return 1;
            }
        }
        return 0;
    }

    // Returns the intersection point {x, y}, the overlapping part {x1, y1, x2, y2} for collinear segments, or null.
    public static double[] intersectSegment(final double x1, final double y1, final double x2, final double y2, final double x3, final double y3, final double x4, final double y4) {
        // Parameterizes the first segment as p1 + t*d1 and the second as p3 + u*d2, with startD =
        // p1 - p3.
        final double dx1 = x2 - x1;
        final double dy1 = y2 - y1;
        final double dx2 = x4 - x3;
        final double dy2 = y4 - y3;
        final double startDx = x1 - x3;
        final double startDy = y1 - y3;
        final double cross = cross(dx1, dy1, dx2, dy2);
        // Near-parallel directions go to the collinear branch. Within it, both cross products with
        // startD must be exactly zero for the segments to share a line; otherwise the result is
        // null.
        if (Math.abs(cross) < 1.0E-8) {
            if (cross(dx1, dy1, startDx, startDy) == 0.0 && cross(dx2, dy2, startDx, startDy) == 0.0) {
                final double lengthSquared1 = dot(dx1, dy1, dx1, dy1);
                final double lengthSquared2 = dot(dx2, dy2, dx2, dy2);
                // Zero-length segments reduce to point tests: point against point, or point
                // against the other segment's range.
                if (lengthSquared1 == 0.0 && lengthSquared2 == 0.0) {
                    if (x1 == x3 && y1 == y3) {
                        return new double[] { x1, y1 };
                    }
                    return null;
                }
                else if (lengthSquared1 == 0.0) {
                    if (isInSegmentRange(x1, y1, x3, y3, x4, y4) == 0) {
                        return null;
                    }
                    return new double[] { x1, y1 };
                }
                else if (lengthSquared2 == 0.0) {
                    if (isInSegmentRange(x3, y3, x1, y1, x2, y2) == 0) {
                        return null;
                    }
                    return new double[] { x3, y3 };
                }
                else {
                    final double endDx = x2 - x3;
                    final double endDy = y2 - y3;
                    double tStart;
                    double tEnd;
                    // Expresses the first segment's endpoints as parameters along the second,
                    // using x unless the second segment is vertical. For example, (0,0)-(4,0)
                    // against (2,0)-(6,0) gives -0.5 and 0.5, which clamp to 0 and 0.5, giving the
                    // overlap (2,0)-(4,0).
                    if (dx2 != 0.0) {
                        tStart = startDx / dx2;
                        tEnd = endDx / dx2;
                    }
                    else {
                        tStart = startDy / dy2;
                        tEnd = endDy / dy2;
                    }
                    if (tStart > tEnd) {
                        final double swap = tStart;
                        tStart = tEnd;
                        tEnd = swap;
                    }
                    // Both parameters fall outside 0..1 on the same side, so the segments do not
                    // overlap.
                    if (tStart > 1.0 || tEnd < 0.0) {
                        return null;
                    }
                    if (tStart < 0.0) {
                        tStart = 0.0;
                    }
                    if (tEnd > 1.0) {
                        tEnd = 1.0;
                    }
                    // After clamping, equal parameters mean the segments touch at a single point.
                    if (tStart == tEnd) {
                        return new double[] { x3 + tStart * dx2, y3 + tStart * dy2 };
                    }
                    return new double[] { x3 + tStart * dx2, y3 + tStart * dy2, x3 + tEnd * dx2, y3 + tEnd * dy2 };
                }
            }
            else {
                return null;
            }
        }
        else {
            // Both t and u must lie in 0..1 for the hit to fall on both segments. For example,
            // (0,0)-(2,2) against (0,2)-(2,0) gives cross -8 and t = u = 0.5, so the point is
            // (1,1).
            final double t = cross(dx2, dy2, startDx, startDy) / cross;
            if (t < 0.0 || t > 1.0) {
                return null;
            }
            final double u = cross(dx1, dy1, startDx, startDy) / cross;
            if (u < 0.0 || u > 1.0) {
                return null;
            }
            final double[] array = { 0.0, 0.0 };
            array[0] = x1 + t * dx1;
            array[1] = y1 + t * dy1;
            if (-2.220446049250313E-16 <= t && t <= 2.220446049250313E-16) {
                return array;
            }
            if (0.9999999999999998 <= t && t <= 1.0000000000000002) {
                return array;
            }
            if (-2.220446049250313E-16 <= u && u <= 2.220446049250313E-16) {
                return array;
            }
            if (0.9999999999999998 <= u && u <= 1.0000000000000002) {
                return array;
            }
            return array;
        }
    }
}
