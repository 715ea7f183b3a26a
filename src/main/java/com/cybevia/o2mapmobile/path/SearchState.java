/*
 * One step of the path search: a link, the direction it is walked, the total cost on reaching its
 * end, and the previous step. PathManager orders these by cost in a PriorityQueue and follows
 * parents to rebuild the route.
 */
package com.cybevia.o2mapmobile.path;

class SearchState implements Comparable {

    private final Link link;
    private final double cost;
    /**
     * True when the link is walked from its toNode to its fromNode.
     */
    private final boolean backward;
    private final SearchState parent;

    public SearchState(Link link, double cost, boolean backward, SearchState parent) {
        this.link = link;
        this.cost = cost;
        this.backward = backward;
        this.parent = parent;
    }

    public Link getLink() {
        return link;
    }

    public double getCost() {
        return cost;
    }

    public boolean isBackward() {
        return backward;
    }

    public SearchState getParent() {
        return parent;
    }

    public int compareCost(SearchState searchState) {
        // Never returns 0: equal costs compare as 1, so tied states come out in no set order.
        return cost < searchState.cost ? -1 : 1;
    }

    @Override
    public int compareTo(Object another) {
        return compareCost((SearchState) another);
    }
}
