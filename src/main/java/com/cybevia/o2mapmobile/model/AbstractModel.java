/*
 * Holds the state shared by every model: a name, an extent helper that subclasses assign, a draw
 * order and a hidden flag. Models compare by their order value, so sorting puts lower orders
 * first.
 */
package com.cybevia.o2mapmobile.model;

import com.cybevia.o2mapmobile.Model;
import com.cybevia.o2mapmobile.util.extent.Extent;
import com.cybevia.o2mapmobile.util.extent.ExtentHelper;

public abstract class AbstractModel implements Model, Comparable {
    protected String name;
    protected ExtentHelper extentHelper;
    private int order = 0;
    private boolean hidden;
    public String getName()
    {
        return this.name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public Extent getExtent()
    {
        return extentHelper.getExtent();
    }
    public ExtentHelper getExtentHelper() {
        return extentHelper;
    }
    public int getOrder()
    {
        return order;
    }
    public void setOrder(int order)
    {
        this.order = order;
    }
    /**
     * The extent helper starts null, and getExtent dereferences it, so a subclass must assign
     * extentHelper before any extent is requested.
     */
    public AbstractModel()
    {
        name = null;
        extentHelper = null;
        hidden = false;
    }
    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }
    public boolean isHidden()
    {
        return this.hidden;
    }
    /**
     * Compares by order only, in ascending order. For example, orders 2 and 5 give -1, equal
     * orders give 0, and the name is never consulted.
     */
    public int compareTo(Model other) {
        int result = (this.getOrder() < other.getOrder() ? -1 : (this.getOrder() == other.getOrder() ? 0 : 1));
        return result;
    }

    /**
     * The raw Comparable entry point casts to Model, so comparing with a non-Model object throws
     * ClassCastException.
     */
    public int compareTo(Object o) {
        return compareTo((Model) o);
    }
}
