package com.cybevia.o2mapmobile.element;

import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.util.extent.Extent;
import com.cybevia.o2mapmobile.util.extent.ExtentHelper;

/**
 * This class provides a helper facility for maintaining and computing Elements extent.
 *
 */
class ElementExtentHelper extends ExtentHelper
{
	/**
	 * The {@link Element} to which the calculated extent will be used to update.
	 */
	final Element	element;

	/**
	 * Create an extent helper for an Element.
	 * @param element the Element to which the calculated extent will be used to update.
	 */
	ElementExtentHelper(Element element)
	{
		this.element			= element;
	}

	/**
	 * Compute the extent for the Element.
	 * @return the newly computed extent, or null if it is not initialized.
	 */
	@Override
	protected Extent computeExtent()
	{
		// Starts from the initial extent and grows it with the children's extent and the
		// representation's. Both pass through the same combined matrix.
		Extent extent = getExtent().getInitialExtent();

		Matrix matrix = element.transform.getTransformMatrix();
		Matrix matrix2 = element.localCoordinateSystem.getToWorldMatrix();
		matrix = matrix.multiply(matrix2);

		Extent extentAmended = getExtentFromChildren();
		if (extentAmended != null)
			extent.update(extentAmended.transform(matrix));

		if (element.representation != null)
			extent.update(element.representation.getExtent().transform(matrix));

		// The result stays null until something initializes the extent, so callers must handle
		// null.
		if (extent.isInitialized() == true)
		{
			return extent;
		}
		else
		{
			// extent is not fully defined yet.
			return null;
		}
	}
}
