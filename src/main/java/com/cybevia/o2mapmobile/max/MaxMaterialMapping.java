/*
 * Pairs a material name, null until assigned, with an untyped face list.
 */
package com.cybevia.o2mapmobile.max;

import java.util.ArrayList;
import java.util.List;

public class MaxMaterialMapping {
	public String materialName = null;
	public List faces = new ArrayList();
}
