/*
 * Extent helper for a CompositeModel; its extent is whatever getExtentFromChildren yields from the
 * child helpers that CompositeModel links in.
 */
package com.cybevia.o2mapmobile.model;

import com.cybevia.o2mapmobile.util.extent.Extent;
import com.cybevia.o2mapmobile.util.extent.ExtentHelper;

class CompositeExtentHelper extends ExtentHelper {
    final CompositeModel model;
    CompositeExtentHelper(CompositeModel model){
        super();
        this.model = model;
    }
    protected Extent computeExtent() {
        return this.getExtentFromChildren();
    }
}
