package com.cybevia.o2mapmobile.element;

import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;
import com.cybevia.o2mapmobile.util.extent.Extent;

/**
 * Node below the root. It holds elements directly only while it is a leaf. After a split its own
 * list is empty and every element lives in the children.
 */
public class OctreeSubElement extends Element 
{
    int level = 0;
    AxisAlignedBox extent = null;
    private java.util.List elements;
    private java.util.List subElements;

    OctreeSubElement(int level) 
    {
        this.level = level;
        elements = new java.util.ArrayList();
        subElements = new java.util.ArrayList();
    }
    
    void addChildElement(Element element) 
    {
        elements.add(element);
    }

    void setOctantBox(AxisAlignedBox newExtent) 
    {
        extent = newExtent;
    }

    /**
     * Returns the octant box set by setOctantBox. Draw culls with this box, not with the extent
     * helper.
     */
    AxisAlignedBox getOctantBox() 
    {
        return extent;
    }

    void printTree() 
    {
        for (int i = 0; i < level; ++i) 
        {
            System.out.printf("*");
        }
        System.out.printf("\n");
        System.out.printf("lv%d children %d\n", level, elements.size());

        for (OctreeSubElement sub: (java.util.List<OctreeSubElement>)subElements) 
        {
            sub.printTree();
        }

        for (int i = 0; i < level; ++i) 
        {
            System.out.printf("*");
        }

        System.out.printf("\n");
    }

    boolean isEmpty() 
    {
        if (elements.size() == 0 && subElements.size() == 0) 
        {
            return true;
        }
        return false;
    }

    /**
     * Removes element references through the whole subtree but keeps the child nodes.
     */
    void clearElements() 
    {
        elements.clear();
        for (OctreeSubElement sub: (java.util.List<OctreeSubElement>)subElements) 
        {
            sub.clearElements();
        }
    }
    
    /**
     * Splits recursively while a node holds at least minElementCount elements. With 4, a node of 3
     * stays a leaf and keeps its elements.
     */
    void split(int minElementCount) 
    {
        if (elements.size() < minElementCount) 
        {
            return;
        }
        
        // 절반으로 잘라놓는다.
        AxisAlignedBox newExtent = new AxisAlignedBox();
        // The children are cut from the tight box around this node's elements, not from its octant
        // box, so they can be smaller than the octant.
        for (Element e : (java.util.List<Element>)elements) 
        {
            if (e == null || e.getExtentHelper() == null) 
                continue;
            newExtent.update(e.getExtentHelper().getExtent());
        }
        getExtentHelper().setExtent(newExtent);
        
        // 나눌수 있으면 일단 나누고..
        OctreeSubElement [] subs = OctreeElement.getSub8(newExtent, level + 1);
        
        for (OctreeSubElement sub : subs) 
        {
            subElements.add(sub);
        }
        
        // 각각의 엘리멘트를 겟아놔서
        for (Element e :  (java.util.List<Element>)elements) 
        {
            if (e == null || e.getExtentHelper() == null) 
                continue;
            Vector center = e.getExtentHelper().getExtent().getCenter();
            // 각 노드한테 물어봐서 포함하는 녀석에다 지를넣는다. 
            for (OctreeSubElement sub : (java.util.List<OctreeSubElement>)subElements) 
            {
                if (! sub.getOctantBox().contain(center)) 
                {
                    continue;
                }
                sub.addChildElement(e);
                break;
            }
        }
        
        // When one octant took every element, its box would be this same box again: this node
        // stays a leaf.
        for (OctreeSubElement sub : (java.util.List<OctreeSubElement>)subElements) 
        {
            if (sub.elements.size() == elements.size()) 
            {
                subElements.clear();
                return;
            }
        }
        
        for (OctreeSubElement sub : (java.util.List<OctreeSubElement>)subElements) 
        {
            sub.split(minElementCount);
        }
        
        // 자식 노드로 나누어 넣었으므로 내 element 목록은 비운다.
        elements.clear();
    }
    
    @Override
    public boolean draw(DrawContext dc) 
    {
        // Elements held by this node and the child nodes all get the context update call.
        if (dc.getModelDrawMode() == DrawContext.ModelDrawMode.UPDATE_CONTEXT) 
        {
            for (Element e : (java.util.List<Element>)elements) 
            {
                e.draw(dc);
            }
            for (OctreeSubElement sub : (java.util.List<OctreeSubElement>)subElements) 
            {
                sub.draw(dc);
            }
            return true;
        }
        
        if (isHidden()) 
            return true;
        
        Extent extent = getOctantBox();
        if (extent == null) 
            return false;
        // A node with no elements and no children draws nothing and reports false.
        if (isEmpty()) 
            return false;
        
        // 거리 계산 관련 체크.
        if (dc.isUseCurrentElementVisibleDistanceCheck())
        {
            // 계산의 편의를 위해서 각 Element들의 확장 r만큼 distance에서 빼준다. draw()함수가 수행된다는것만 center에 가까이 가고있다는 의미다.(r길이만큼 더 가중치를 부여한다.)
            double revisedDistance = extent.getCenter().distanceToSquared3(dc.getCurrentView().getCamera().getPosition());
            // This is the same sphere distance test as the root. A value of zero or less means the
            // camera is inside the bounding sphere, and the range limits are not applied.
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
            return false;
        // 여기까지 도달했다면 element와 자식들을 그리고 dc상태를 복구해준다.
        Matrix matrixModel = dc.getCurrentModelMatrix();
        Matrix currentModel = matrixModel;
        // Own elements are drawn before the children, and each starts from the same model matrix.
        for (Element sub : (java.util.List<Element>)elements) 
        {
            dc.setCurrentModelMatrix(currentModel);
            sub.draw(dc);
        }

        for (OctreeSubElement sub : (java.util.List<OctreeSubElement>)subElements) 
        {
            dc.setCurrentModelMatrix(currentModel);
            sub.draw(dc);
        }
        dc.setCurrentModelMatrix(matrixModel);
        
        return true;
    }
    
}
