/*
 * Extent helper for a SandboxModel; its extent is whatever getExtentFromChildren yields from the
 * element helpers that SandboxModel links in.
 */
package com.cybevia.o2mapmobile.model;

import com.cybevia.o2mapmobile.util.extent.Extent;
import com.cybevia.o2mapmobile.util.extent.ExtentHelper;

class SandboxExtentHelper extends ExtentHelper {
    final SandboxModel model;
    SandboxExtentHelper(SandboxModel model){
        super();
        this.model = model;
    }
    protected Extent computeExtent() {
        return this.getExtentFromChildren();
    }
}
