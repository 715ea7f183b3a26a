/*
 * Builds a graph of links joined at shared nodes and finds a route of points between two arbitrary
 * positions on it. addLink snaps each link's first and last point to a node that findNode locates
 * within epsilon, or creates a new one, so links that meet reuse one node. findPath runs a
 * lowest-cost-first search over link directions using SearchState records and the visited flags on
 * each Link, which clearVisit resets first. It then walks the SearchState parent chain and
 * collects points through ListWrapper, which drops back-to-back repeats of one point instance.
 */
package com.cybevia.o2mapmobile.path;

import com.cybevia.o2mapmobile.geometry.Vector;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

public class PathManager {

    /**
     * Kept in insertion order, which decides ties in findNearestLink because the earliest link
     * wins on equal distance.
     */
    private List links;
    private List nodes;
    private double epsilon = 9.999999974752427e-07;

    public PathManager() {
        links = new java.util.ArrayList();
        nodes = new java.util.ArrayList();
    }

    public void clear() {
        links.clear();
        nodes.clear();
    }

    /**
     * findPath calls this before each search, since it only expands a link direction whose visited
     * flag is still false.
     */
    public void clearVisit() {
        Iterator iterator = links.iterator();
        while (iterator.hasNext()) {
            ((Link) iterator.next()).clearVisited();
        }
    }

    public List getLinks() {
        return links;
    }

    public List getNodes() {
        return nodes;
    }

    /**
     * Needs at least one point, since an empty array throws ArrayIndexOutOfBoundsException at
     * index 0. With one point, both ends resolve to the same node. The caller's array is changed
     * in place before it is handed to the Link.
     */
    public Link addLink(Vector[] underlyingPoints) {
        if (underlyingPoints == null) {
            return null;
        }

        Node fromNode = null;
        Node toNode = null;

        fromNode = getOrCreateNode(underlyingPoints[0]);
        toNode = getOrCreateNode(underlyingPoints[underlyingPoints.length - 1]);

        // Replacing the ends with each node's own point makes the array end on the shared node's
        // points rather than on near-duplicates that are only within epsilon.
        underlyingPoints[0] = fromNode.getUnderlyingPoint();
        underlyingPoints[underlyingPoints.length - 1] = toNode.getUnderlyingPoint();

        Link l = new Link(fromNode, toNode, underlyingPoints);
        links.add(l);
        return l;
    }

    /**
     * Skips the epsilon check, so this can add a node that duplicates one already within
     * tolerance.
     */
    public Node addNode(double x, double y, double z) {
        Node n = new Node(x, y, z);
        nodes.add(n);
        return n;
    }

    private Node getOrCreateNode(Vector underlyingPoint) {
        return getOrCreateNode(underlyingPoint.x, underlyingPoint.y, underlyingPoint.z);
    }

    private Node getOrCreateNode(double x, double y, double z) {

        Node node = null;
        node = findNode(x, y, z);
        if (node == null) {
            node = new Node(x, y, z);
            nodes.add(node);
        }
        return node;
    }

    public Node findNode(Vector vector) {
        return findNode(vector.x, vector.y, vector.z);
    }

    /**
     * Scans in insertion order, so the first node within epsilon wins even if a later one is
     * closer; returns null when none matches. Example: for a node at (0,0,0) and a query at
     * (0,0,0.0000005), the distance 5e-7 is at most the stored 9.999999974752427e-07, so that node
     * is returned.
     */
    public Node findNode(double x, double y, double z) {
        Iterator iterator = nodes.iterator();
        while (iterator.hasNext()) {
            Node node = (Node) iterator.next();
            // distance is compared in float precision
            if ((float) node.getUnderlyingPoint().distanceTo3(new Vector(x, y, z)) <= epsilon) {
                return node;
            }
        }
        return null;
    }

    public Node findNearestNode(Vector p) {
        return findNearestNode(p.x, p.y, p.z);
    }

    /**
     * The strict < keeps the earliest of equally near nodes, and the result is null only when
     * there are no nodes. Unlike findNode, it uses the full double distance with no tolerance.
     */
    public Node findNearestNode(double x, double y, double z) {

        Node nearestNode = null;
        double nearestDistance = Double.MAX_VALUE;
        Vector o = new Vector(x, y, z);

        Iterator iterator = nodes.iterator();
        while (iterator.hasNext()) {
            Node n = (Node) iterator.next();
            double distance = n.getUnderlyingPoint().distanceTo3(o);
            if (distance < nearestDistance) {
                nearestNode = n;
                nearestDistance = distance;
            }
        }
        return nearestNode;
    }

    public Link findNearestLink(Vector p) {
        return findNearestLink(p.x, p.y, p.z);
    }

    /**
     * Returns null when there are no links. On equal distances the earliest link is kept. A link
     * of fewer than two points has no distance (-1) and is passed over.
     */
    public Link findNearestLink(double x, double y, double z) {

        Link nearestLink = null;
        double nearestDistance = Double.MAX_VALUE;

        Iterator iterator = links.iterator();
        while (iterator.hasNext()) {
            Link l = (Link) iterator.next();
            double distance = l.getDistanceFromUnderlyingPoints(x, y, z);
            if (distance >= 0 && nearestDistance > distance) {
                nearestDistance = distance;
                nearestLink = l;
            }
        }
        return nearestLink;
    }

    /**
     * Returns null for a null point or an empty link list; otherwise it projects the point onto
     * the link that findNearestLink picks.
     */
    public Vector findNearestPointOnPath(Vector p) {
        if (p == null || links.size() == 0) {
            return null;
        }
        Link l = findNearestLink(p);
        return l.getNearestPointFromUnderlyingPoints(p.x, p.y, p.z);
    }

    /**
     * Returns null on null input, no links or no nodes, or when the queue empties without reaching
     * the target. Both points are first mapped to their nearest links. The route starts on the
     * start point's projection onto its link and ends on the target's projection onto the last
     * link searched.
     */
    public List findPath(Vector fromPoint, Vector toPoint) {
        if (fromPoint == null || toPoint == null || links.size() == 0 || nodes.size() == 0) {
            return null;
        }

        clearVisit();

        Link fromLink = findNearestLink(fromPoint);
        Link toLink = findNearestLink(toPoint);

        // Both directions of the start link are seeded at cost 0, because the start can lie
        // anywhere along it and the route may leave by either end. Flags are set on enqueue, so
        // each link direction is queued at most once and keeps the cost of the first state that
        // reaches it.
        PriorityQueue queue = new PriorityQueue();
        queue.add(new SearchState(fromLink, 0, false, null));
        fromLink.setForwardVisited(true);
        queue.add(new SearchState(fromLink, 0, true, null));
        fromLink.setBackwardVisited(true);

        SearchState s = null;
        boolean isSmallest = false;
        while (!queue.isEmpty()) {
            // A state ends at the link's toNode when forward and at its fromNode when backward.
            // The search stops at the first polled state whose end node's point equals toPoint, or
            // whose link is toLink.
            SearchState currentState = (SearchState) queue.poll();
            Node todon = null;
            if (currentState.isBackward()) {
                todon = currentState.getLink().getFromNode();
            } else {
                todon = currentState.getLink().getToNode();
            }
            if (todon.getUnderlyingPoint().equals(toPoint)) {
                isSmallest = true;
                s = currentState;
                break;
            }
            if (currentState.getLink().equals(toLink)) {
                isSmallest = true;
                s = currentState;
                break;
            }

            Node fromn = null;
            if (currentState.isBackward()) {
                fromn = currentState.getLink().getFromNode();
            } else {
                fromn = currentState.getLink().getToNode();
            }
            // Every link at the end node is tried: one that starts there is entered forward, and
            // any other is entered backward. Cost grows by the whole link length. Example: a state
            // of cost 10 at a node with a forward link of length 4 queues that link forward at
            // cost 14.
            Iterator linkIterator = fromn.getLinks().iterator();
            while (linkIterator.hasNext()) {
                Link currentLink = (Link) linkIterator.next();
                if (currentLink.getFromNode() == fromn) {
                    if (!currentLink.isForwardVisited()) {
                        currentLink.setForwardVisited(true);
                        queue.add(new SearchState(currentLink, currentState.getCost() + currentLink.getLengthUnderlyingPoints(), false, currentState));
                    }
                } else {
                    if (!currentLink.isBackwardVisited()) {
                        currentLink.setBackwardVisited(true);
                        queue.add(new SearchState(currentLink, currentState.getCost() + currentLink.getLengthUnderlyingPoints(), true, currentState));
                    }
                }
            }
        }

        java.util.ArrayList pathPoints = new java.util.ArrayList();

        Deque linkStack = new ArrayDeque();
        ListWrapper linkInterface = new ListWrapper(pathPoints);

        if (isSmallest) {
            // Adding each state to the front while following parents leaves the start state at the
            // head and the final state at the tail.
            SearchState navigateState = s;
            do {
                linkStack.addFirst(navigateState);
                navigateState = navigateState.getParent();
            } while (navigateState != null);
            // A single state means the search ended on the start link itself.
            if (linkStack.size() == 1) {
                //Special case - on same segment
                Link linkLink = ((SearchState) linkStack.getFirst()).getLink();
                Link.ShortestDetail fromShortestDetail = linkLink.getNearestPointAndIndexFromUnderlyingPoints(fromPoint);
                Link.ShortestDetail toShortestDetail = linkLink.getNearestPointAndIndexFromUnderlyingPoints(toPoint);
                // When both projections share the same index, only the two projected points are
                // needed.
                if (fromShortestDetail.getIndex() == toShortestDetail.getIndex()) {
                    linkInterface.add(fromShortestDetail.getShortestPoint());
                    linkInterface.add(toShortestDetail.getShortestPoint());
                } else {
                    // Example: from index 1 to index 4 runs forward and requests indexes 2 to 4.
                    // From index 4 to index 1 runs reversed and requests indexes 4 down to 2.
                    boolean reversePoints = fromShortestDetail.getIndex() < toShortestDetail.getIndex() ? false : true;
                    linkInterface.add(fromShortestDetail.getShortestPoint());
                    appendPoints(linkLink, reversePoints ? fromShortestDetail.getIndex() : fromShortestDetail.getIndex() + 1, reversePoints ? toShortestDetail.getIndex() + 1 : toShortestDetail.getIndex(), linkInterface);
                    linkInterface.add(toShortestDetail.getShortestPoint());
                }
            } else {
                //Normal case - more than one segments
                boolean firstSegment = false;
                do {
                    SearchState linkState = (SearchState) linkStack.pollFirst();
                    Link linkLink = linkState.getLink();
                    if (!firstSegment) {
                        // For the first link, add the projected start point, then run toward the
                        // end the state leaves by: forward from index+1 to the last point,
                        // backward from the index down to 0.
                        Link.ShortestDetail fromShortestDetail = linkLink.getNearestPointAndIndexFromUnderlyingPoints(fromPoint);
                        linkInterface.add(fromShortestDetail.getShortestPoint());
                        appendPoints(linkLink, linkState.isBackward() ? fromShortestDetail.getIndex() : fromShortestDetail.getIndex() + 1, linkState.isBackward() ? 0 : linkLink.getUnderlyingPoints().length - 1, linkInterface);
                        firstSegment = true;
                    } else if (linkStack.size() == 0) {
                        // For the last link, run from the end it is entered by up to the target's
                        // index, then add the projected target point.
                        Link.ShortestDetail toShortestDetail = linkLink.getNearestPointAndIndexFromUnderlyingPoints(toPoint);
                        appendPoints(linkLink, linkState.isBackward() ? linkLink.getUnderlyingPoints().length - 1 : 0, linkState.isBackward() ? toShortestDetail.getIndex() + 1 : toShortestDetail.getIndex(), linkInterface);
                        linkInterface.add(toShortestDetail.getShortestPoint());
                    } else if (linkState.isBackward()) {
                        // Middle links contribute all their points in travel direction.
                        appendPoints(linkLink, linkLink.getUnderlyingPoints().length - 1, 0, linkInterface);
                    } else {
                        appendPoints(linkLink, 0, linkLink.getUnderlyingPoints().length - 1, linkInterface);
                    }
                } while (linkStack.size() > 0);
            }
            return pathPoints;
        }
        return null;
    }

    /**
     * Passes the range from Link.getUnderlyingPoints through ListWrapper in order, so a point
     * identical to the previous one is not repeated.
     */
    private void appendPoints(Link link, int sFromIndex, int sToIndex, ListWrapper linkInterface) {
        Vector sPoints[] = link.getUnderlyingPoints(sFromIndex, sToIndex);
        Vector points[] = sPoints;
        int count = points.length;
        for (int i = 0; i < count; i++) {
            Vector point = points[i];
            linkInterface.add(point);
        }
    }

    public void setEpsilon(double epsilon) {
        this.epsilon = epsilon;
    }

    public double getEpsilon() {
        return epsilon;
    }

    /**
     * Skips a point that is the same instance as the last point
     * added to the path.
     */
    public class ListWrapper {

        /**
         * This is the same list that findPath returns.
         */
        private List points;

        public ListWrapper(List points) {
            this.points = points;
        }

        public void add(Vector point) {

            if (points.size() == 0) {
                points.add(point);
                return;
            }
            // Uses identity (!=) rather than equals, so an equal but distinct Vector is still
            // added.
            if ((Vector) points.get(points.size() - 1) != point) {
                points.add(point);
            }

        }
    }

}
