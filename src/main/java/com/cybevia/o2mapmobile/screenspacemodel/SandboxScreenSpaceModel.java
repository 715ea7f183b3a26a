/*
 * Keeps screen-space elements under string ids and draws them together as one model. draw hands
 * each pass to every element; in the context-update and texture-collection passes it sets the
 * model matrix to identity before each element and ignores the hidden flag. In other passes,
 * hiding the model skips all elements. Iteration follows HashMap order, so elements have no fixed
 * draw order.
 */
package com.cybevia.o2mapmobile.screenspacemodel;

import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.DrawContext.ModelDrawMode;
import com.cybevia.o2mapmobile.ScreenSpaceModel;
import com.cybevia.o2mapmobile.geometry.Matrix;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SandboxScreenSpaceModel implements ScreenSpaceModel {

    private Map<String,ScreenSpaceElement> elements = new HashMap<String,ScreenSpaceElement>();
    private boolean hidden = false;

    @Override
    public boolean draw(DrawContext dc) {

        // These passes run even when the model is hidden, so hidden elements still get their
        // context reset and their textures collected.
        if (dc.getModelDrawMode() == DrawContext.ModelDrawMode.UPDATE_CONTEXT || dc.getModelDrawMode() == DrawContext.ModelDrawMode.COLLECT_TEXTURE) {
            for (Map.Entry<String,ScreenSpaceElement> entry : this.elements.entrySet()) {
                dc.setCurrentModelMatrix(Matrix.IDENTITY);
                entry.getValue().draw(dc);
            }
            return true;
        }

        if (isHidden()) return true;
        else {
            for (Map.Entry<String,ScreenSpaceElement> entry : this.elements.entrySet()) {
                entry.getValue().draw(dc);
            }
        }
        return true;
    }

    @Override
    public void dispose() {
        // Each element is disposed, but the map keeps its entries.
        for (Map.Entry<String,ScreenSpaceElement> entry : this.elements.entrySet()) {
            entry.getValue().dispose();
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Adding under an id that is already present replaces the earlier element.
     */
    public void add(String id, ScreenSpaceElement element) {
        this.elements.put(id,element);
    }

    public void remove(String id) {
        ScreenSpaceElement el = this.elements.get(id);
        if (el == null) return;
        this.elements.remove(id);
    }

    public void removeAllElement() {
        this.elements.clear();
    }

    public ScreenSpaceElement getElement(String id) {
        if (id == null) {
            throw new IllegalArgumentException();
        } else {
            return this.elements.get(id);
        }
    }

    public int size() {
        return this.elements.size();
    }

    /**
     * This is the map's live key view, so later add and remove calls show through it.
     */
    public Set getKeys() {
        return this.elements.keySet();
    }
}
