/*
 * Groups child models into one ordered list and links each child's extent helper under its own, so
 * the group's extent follows its children. Drawing and picking go to each child in insertion
 * order, after a frustum or ray test against the group's extent.
 */
package com.cybevia.o2mapmobile.model;

import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.DrawContext.ModelDrawMode;
import com.cybevia.o2mapmobile.Model;
import com.cybevia.o2mapmobile.pick.PickInfo;
import com.cybevia.o2mapmobile.pick.PickSupport;
import com.cybevia.o2mapmobile.pick.PickedObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CompositeModel extends AbstractModel {
    private List models;
    public CompositeModel()
    {
        this.extentHelper = new CompositeExtentHelper(this);
        this.models = new ArrayList();
    }
    public void addModel(Model model)
    {
        // A model already in the list is ignored, so no child is linked into the extent tree
        // twice.
        if (models.contains(model)) return;
        models.add(model);
        // The link is made in both directions, child under parent and parent above child;
        // removeModel and clear undo both halves.
        this.getExtentHelper().addChild(model.getExtentHelper());
        model.getExtentHelper().addParent(this.getExtentHelper());
        // Refresh the extent.
        this.getExtentHelper().updateExtent();
    }
    public void removeModel(Model model)
    {
        if (!models.contains(model)) return;
        models.remove(model);
        this.getExtentHelper().removeChild(model.getExtentHelper());
        model.getExtentHelper().removeParent(this.getExtentHelper());
        // Refresh the extent.
        this.getExtentHelper().updateExtent();
    }
    public Model getModelByName(String name)
    {
        // A null or empty name never matches, so the loop is skipped and null is returned.
        if (name == null || name.length() == 0) return null;
        for (Iterator it = models.iterator(); it.hasNext();)
        {
            Model model = (Model) it.next();
            // Children without a name are skipped so equals is never called on null. With
            // duplicate names, the first in insertion order wins.
            if (model.getName() == null) continue;
            if (model.getName().equals(name)) return model;
        }
        return null;
    }
    public int size()
    {
        return models.size();
    }
    public Model getModel(int index)
    {
        return (Model) models.get(index);
    }
    public void clear()
    {
        // Every child is unlinked before the list is cleared, then the extent is recomputed.
        for (Iterator it = models.iterator(); it.hasNext();)
        {
            Model model = (Model) it.next();
            this.getExtentHelper().removeChild(model.getExtentHelper());
            model.getExtentHelper().removeParent(this.getExtentHelper());
        }
        models.clear();
        this.getExtentHelper().updateExtent();
    }
    public boolean draw(DrawContext dc)
    {
        // In UPDATE_CONTEXT and COLLECT_TEXTURE modes, the hidden flag and frustum test are
        // skipped and every child is visited. In other modes, a hidden group returns true without
        // drawing, and a group whose extent misses the view frustum returns false.
        if (dc.getModelDrawMode() != DrawContext.ModelDrawMode.UPDATE_CONTEXT &&
                dc.getModelDrawMode() != DrawContext.ModelDrawMode.COLLECT_TEXTURE) {
            if (this.isHidden())
                return true;
            if (!this.extentHelper.getExtent().intersects(dc.getCurrentView().getFrustumInModelCoordinates()))
                return false;
        }
        // The children's return values are not checked; the group reports true once it has visited
        // them.
        for (Iterator it = models.iterator(); it.hasNext();)
        {
            Model model = (Model) it.next();
            model.draw(dc);
        }
        return true;
    }
    public void dispose()
    {
        for (Iterator it = models.iterator(); it.hasNext();)
        {
            Model model = (Model) it.next();
            model.dispose();
        }
    }

    public PickedObject pickObject(PickInfo pickInfo) {
        // A ray that misses the combined extent skips all children. Otherwise each child's hit is
        // collected and PickSupport.resolvePick chooses one from them, or returns null if none
        // hit.
        if (!this.extentHelper.getExtent().intersects(pickInfo.getPickingRay())) return null;
        PickSupport ps = new PickSupport();
        for (Iterator it = models.iterator(); it.hasNext();)
        {
            Model model = (Model) it.next();
            PickedObject pickedObject = model.pickObject(pickInfo);
            if (pickedObject != null) ps.addPickedObject(pickedObject);
        }
        PickedObject pickedObject = ps.resolvePick();
        return pickedObject;
    }
}
