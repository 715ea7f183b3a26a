/*
 * A path vertex at a fixed position, with the list of links that join it; each Link adds itself
 * here when constructed.
 */
package com.cybevia.o2mapmobile.path;

import com.cybevia.o2mapmobile.geometry.Vector;

import java.util.ArrayList;
import java.util.List;

public class Node
{
    private List links;
    private Vector underlyingPoint;

    public Node(double x, double y, double z) {
        this.underlyingPoint = new Vector(x, y, z);
        this.links = new ArrayList();
    }
    /**
     * Returns the live list itself, so changes made by callers affect this node.
     */
    public List getLinks()
    {
        return this.links;
    }
    /**
     * Package-private so that links are added through the Link constructor in this package.
     */
    void addLink(Link link)
    {
        this.links.add(link);
    }
    public Vector getUnderlyingPoint()
    {
        return this.underlyingPoint;
    }
}
