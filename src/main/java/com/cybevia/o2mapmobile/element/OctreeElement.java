/*
 * Builds a spatial index over the added elements. build bounds all element extents in one box and
 * cuts it at its center into eight octant nodes. It puts each element into the first octant whose
 * box contains that element's extent center. Each octant then subdivides itself until it holds
 * fewer than minElementCount elements or cannot spread them. draw forwards context-update passes
 * straight to the octants; otherwise it culls the whole tree by hidden state, visible distance
 * band and view frustum before drawing each octant. Changes to the element list reach the tree
 * only through the next build call.
 */
package com.cybevia.o2mapmobile.element;

import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;
import com.cybevia.o2mapmobile.util.extent.Extent;

public class OctreeElement extends Element 
{
    /**
     * Every added element stays here across builds, while octant nodes only reference them; null
     * entries are accepted and skipped by build.
     */
    private java.util.List elements = new java.util.ArrayList();
    /**
     * Holds the eight top-level octants after build and is empty before the first build.
     */
    private java.util.List subElements = new java.util.ArrayList();
    
    public OctreeElement() 
    {
    }
    
    /**
     * Box covering every element with an extent helper at the last build; it stays null until
     * build runs, so draw returns false outside the context-update pass until then.
     */
    private AxisAlignedBox treeExtent = null;
    public AxisAlignedBox getTreeExtent() 
    {
        return treeExtent;
    }
    
    public void addElement(Element element) 
    {
        elements.add(element);
    }
    
    /**
     * Uses List.remove(Object), so only the first equal occurrence goes, and the octants keep
     * referencing it until build runs again.
     */
    public void removeElemnt(Element element) 
    {
        elements.remove(element);
    }
    
    public Element getElement(int index) 
    {
        return (Element)elements.get(index);
    }
    
    public int getElementCount() 
    {
        return elements.size();
    }

    public void build(int minElementCount) 
    {
        // 리셋.
        // OctreeSubElement의 extent은 항상 지우고 다시 만들어서 여기서는 안한다.
        for (OctreeSubElement sub: (java.util.List<OctreeSubElement>)subElements) 
        {
            // Recursively empties the old octants' element lists before they are dropped.
            sub.clearElements();
        }
        // 옥트리 이놈이 가지고 있는 element빼고 다 지운다.
        subElements.clear();
        // 이 엘리먼트가 가지고있는 모든 아이템을 돌면서 extent을 만든다.
        AxisAlignedBox newExtent = new AxisAlignedBox();
        for (Element element : (java.util.List<Element>)elements) 
        {
            // Elements skipped here are never placed in an octant, so draw never reaches them.
            if (element == null || element.getExtentHelper() == null) 
                continue;
            // 항상 최신 데이터로 갱신한다.
            newExtent.update(element.getExtentHelper().getExtent());
        }
        
        // 완성된 extent을 적용한다.
        getExtentHelper().setExtent(newExtent);
        treeExtent = newExtent;
        
        // extent을 8분할로 나누어서
        OctreeSubElement [] subs = getSub8(newExtent, 1);
        for(OctreeSubElement sub : subs) 
        {
            subElements.add(sub);
        }
        
        // 각 element을 알맞는 노드에 넣는다.
        for (Element e : (java.util.List<Element>)elements) 
        {
            if (e == null || e.getExtentHelper() == null) 
                continue;
            // Only the center decides placement, so an element larger than its octant still lands
            // in exactly one octant.
            Vector center = e.getExtentHelper().getExtent().getCenter();
            // 각 노드한테 물어봐서 포함하는 녀석에다 지를넣는다. 
            for (OctreeSubElement sub : (java.util.List<OctreeSubElement>)subElements) 
            {
                if (! sub.getOctantBox().contain(center))
                    continue;
                sub.addChildElement(e);
                // Octants share their midplane faces, so the break keeps an element on a shared
                // face in the first matching octant in getSub8 order.
                break;
            }
        }
        
        // 각각 노드들에 대해 분리해야할 녀석이면 분리한다.
        for (OctreeSubElement sub : (java.util.List<OctreeSubElement>)subElements) 
        {
            // Each octant returns at once when it holds fewer than minElementCount elements.
            // Otherwise it rebuilds a tighter box from its own elements and splits again. It stays
            // a leaf when one child would take all of them, which ends the recursion when many
            // elements share a center.
            sub.split(minElementCount);
        }
    }
    
    public void print() 
    {
        // Each octant prints its level marks and element count, then its children depth first.
        System.out.printf("lv0 children 8\n");
        for (OctreeSubElement sub : (java.util.List<OctreeSubElement>)subElements) 
        {
            sub.printTree();
        }
    }
    
    @Override
    public boolean draw(DrawContext dc) 
    {
        // The context-update pass skips hidden, distance and frustum checks, so every element in
        // the tree is visited.
        if (dc.getModelDrawMode() == DrawContext.ModelDrawMode.UPDATE_CONTEXT) 
        {
            // 이 엘리먼트는 추가로 한일이 없기때문에 내 자식들한테 그냥 던져준다.(페스!)
            for (OctreeSubElement sub : (java.util.List<OctreeSubElement>)subElements) 
                sub.draw(dc);
            return true;
        }
        
        if (isHidden()) 
            return true;
        
        Extent extent = getTreeExtent();
        if (extent == null)
            return false;
        
        // 거리 계산 관련 체크.
        if (dc.isUseCurrentElementVisibleDistanceCheck())
        {
            // 계산의 편의를 위해서 각 Element들의 확장 r만큼 distance에서 빼준다. draw()함수가 수행된다는것만 center에 가까이 가고있다는 의미다.(r길이만큼 더 가중치를 부여한다.)
            double revisedDistance = extent.getCenter().distanceToSquared3(dc.getCurrentView().getCamera().getPosition());
            // Example: camera 10 from the center with radius 4 gives 6, squared 36, which is
            // culled when outside the min/max squared band; with the camera inside the sphere the
            // value is not positive and the distance check is skipped.
            revisedDistance = Math.sqrt(revisedDistance) - extent.getRadius();
            // 다시 제곱한다.
            double revisedDistanceSquared = revisedDistance * revisedDistance;
            
            // 그 다음 d * d < n보다 작으면 그리면 않되.
            if (revisedDistance > 0
                    && (revisedDistanceSquared < dc.getCurrentElementMinVisibleDistanceSquared() || revisedDistanceSquared > dc.getCurrentElementMaxVisibleDistanceSquared())) 
                return false;
        }
        
        // frustum check. 
        if (!isIgnoreExtentCheck()
                && (extent == null || !extent.intersects(dc.getCurrentView().getFrustumInModelCoordinates()))) 
        {
            return false;
        }
        
        // 여기까지 도달했다면 자식들을 그리고 dc상태를 복구해준다.
        Matrix matrixModel = dc.getCurrentModelMatrix();
        // Each octant starts from the same model matrix, reset before every call so one child's
        // changes cannot leak into its siblings.
        Matrix currentModel = matrixModel;
        for (OctreeSubElement sub : (java.util.List<OctreeSubElement>)subElements) 
        {
            dc.setCurrentModelMatrix(currentModel);
            sub.draw(dc);
        }

        // Restores the caller's matrix after the last octant.
        dc.setCurrentModelMatrix(matrixModel);
        
        return true;
    }
    
    /**
     * Index equals x + 2y + 4z, where each bit marks the upper half on that axis; for a box
     * spanning 0..10 on every axis, subs[5] covers x 5..10, y 0..5, z 5..10. nextLevel is the
     * depth that split and printTree read from each octant.
     */
    public static OctreeSubElement [] getSub8(AxisAlignedBox newExtent, int nextLevel) 
    {
        OctreeSubElement [] subs = new OctreeSubElement[8];
        
        double midX = newExtent.getCenter().x;
        double midY = newExtent.getCenter().y;
        double midZ = newExtent.getCenter().z;
        
        AxisAlignedBox aab000 = new AxisAlignedBox();
        aab000.update(newExtent.minX, midX, newExtent.minY, midY, newExtent.minZ, midZ);
        OctreeSubElement sub000 = new OctreeSubElement(nextLevel);
        subs[0] = sub000;
        subs[0].setOctantBox(aab000);
            
        AxisAlignedBox aab100 = new AxisAlignedBox();
        aab100.update(midX, newExtent.maxX, newExtent.minY, midY, newExtent.minZ, midZ);
        OctreeSubElement sub100 = new OctreeSubElement(nextLevel);
        subs[1] = sub100;
        subs[1].setOctantBox(aab100);
            
        AxisAlignedBox aab010 = new AxisAlignedBox();
        aab010.update(newExtent.minX, midX, midY, newExtent.maxY, newExtent.minZ, midZ);
        OctreeSubElement sub010 = new OctreeSubElement(nextLevel);
        subs[2] = sub010;
        subs[2].setOctantBox(aab010);
            
        AxisAlignedBox aab110 = new AxisAlignedBox();
        aab110.update(midX, newExtent.maxX, midY, newExtent.maxY, newExtent.minZ, midZ);
        OctreeSubElement sub110 = new OctreeSubElement(nextLevel);
        subs[3] = sub110;
        sub110.setOctantBox(aab110);
            
        AxisAlignedBox aab001 = new AxisAlignedBox();
        aab001.update(newExtent.minX, midX, newExtent.minY, midY, midZ, newExtent.maxZ);
        OctreeSubElement sub001 = new OctreeSubElement(nextLevel);
        sub001.setOctantBox(aab001);
        subs[4] = sub001;
        
        AxisAlignedBox aab101 = new AxisAlignedBox();
        aab101.update(midX, newExtent.maxX, newExtent.minY, midY, midZ, newExtent.maxZ);
        OctreeSubElement sub101 = new OctreeSubElement(nextLevel);
        sub101.setOctantBox(aab101);
        subs[5] = sub101;
            
        AxisAlignedBox aab011 = new AxisAlignedBox();
        aab011.update(newExtent.minX, midX, midY, newExtent.maxY, midZ, newExtent.maxZ);
        OctreeSubElement sub011 = new OctreeSubElement(nextLevel);
        sub011.setOctantBox(aab011);
        subs[6] = sub011;
            
        AxisAlignedBox aab111 = new AxisAlignedBox();
        aab111.update(midX, newExtent.maxX, midY, newExtent.maxY, midZ, newExtent.maxZ);
        OctreeSubElement sub111 = new OctreeSubElement(nextLevel);
        sub111.setOctantBox(aab111);
        subs[7] = sub111;
        
        return subs;
    }
    
}
