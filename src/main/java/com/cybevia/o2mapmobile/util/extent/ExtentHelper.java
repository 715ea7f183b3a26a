package com.cybevia.o2mapmobile.util.extent;

import com.cybevia.o2mapmobile.geometry.Matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one node's extent in a parent/child graph. Setting an extent makes every parent recompute,
 * so parent links must not form a cycle.
 */
public abstract class ExtentHelper {
    private List parents = new ArrayList();
    private List children = new ArrayList();
    private Extent extent;

    public ExtentHelper() {
        this(new AxisAlignedBox());
    }

    /**
     * The initial extent's type also sets the type of empty extent that getExtentFromChildren
     * accumulates into.
     */
    public ExtentHelper(Extent initialExtent) {
        extent = initialExtent;
    }

    public void addParent(ExtentHelper parent) {
        if (parent == null) throw new IllegalArgumentException();
        parents.add(parent);
    }

    public void removeParent(ExtentHelper parent) {
        if (parent == null) throw new IllegalArgumentException();
        parents.remove(parent);
    }

    public void addChild(ExtentHelper child) {
        if (child == null) throw new IllegalArgumentException();
        children.add(child);
    }

    public void removeChild(ExtentHelper child) {
        if (child == null) throw new IllegalArgumentException();
        children.remove(child);
    }

    public Extent getExtent() {
        return extent;
    }

    /**
     * 주어진 행렬로 변환한 범위를 반환한다.
     * @param xform 적용할 변환 행렬
     * @return 변환된 범위
     */
    public Extent getExtent(Matrix xform) {
        return extent.transform(xform);
    }

    /**
     * 부모의 범위를 갱신하지 않고 범위를 설정한다.
     * @param extent 설정할 범위
     */
    public void justSetExtent(Extent extent) {
        this.extent = extent;
    }

    /**
     * 범위를 설정하고 부모의 범위를 갱신한다.
     * @param extent 설정할 범위
     */
    public void setExtent(Extent extent) {
        this.extent = extent;
        updateParentExtents();
    }

    /**
     * 범위를 계산한다.
     * @return 계산된 범위, null 이면 범위를 갱신하지 않는다
     */
    protected abstract Extent computeExtent();

    public void updateExtent() {
        Extent newExtent = computeExtent();
        // On null, both this extent and the parents stay unchanged.
        if (newExtent != null) setExtent(newExtent);
    }

    /**
     * 자식들이 가진 Extent 를 합쳐 범위를 계산한다.
     * @return 합친 범위, 초기화되지 않았으면 null
     */
    public Extent getExtentFromChildren() {
        // Starts empty so only child extents count. How a null or other-type child extent is
        // handled is up to that extent's update.
        Extent xfExtent, extent = this.extent.getInitialExtent();

        for (Iterator it = children.iterator(); it.hasNext();) {
            ExtentHelper child = (ExtentHelper) it.next();
            xfExtent = child.getExtent();
            extent.update(xfExtent);
        }

        return extent.isInitialized() ? extent : null;
    }

    private void updateParentExtents() {
        for (Iterator it = parents.iterator(); it.hasNext();) {
            ((ExtentHelper) it.next()).updateExtent();
        }
    }
}
