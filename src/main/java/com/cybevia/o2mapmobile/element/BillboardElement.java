package com.cybevia.o2mapmobile.element;

import android.graphics.Typeface;
import android.opengl.GLES20;

import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.DrawContext.ModelDrawMode;
import com.cybevia.o2mapmobile.View;
import com.cybevia.o2mapmobile.element.Representation.RenderInfo;
import com.cybevia.o2mapmobile.geometry.Angle;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Quaternion;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.texture.SingleTextureGroup;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;
import com.cybevia.o2mapmobile.util.extent.Extent;

import java.util.List;

/**
 * Screen-facing quad placed at centerBottom. Its quad is built in units of its own target height,
 * and draw() rescales it to a target pixel size when one is set.
 */
public class BillboardElement extends Element {
	/** Folgende Werte nur für Billboards */
	private Vector centerBottom = null; // Mitte-Unten in absoluten Weltkoordinaten
	private int targetSizeWidth = 0; // Zielgröße für BB, 0 = keine Zielgröße
	private int targetSizeHeight = 0; // Zielgröße für BB, 0 = keine Zielgröße
	private float targetWorldSize; // Zielgröße in Welteinheiten, 0.0 = keine Zielgröße
	private Matrix scaleMatrix = null; // Skalierung beim letzten Zeichnen
	/**
	 * Holds the orientation alone; the scale is kept in scaleMatrix.
	 */
	private Matrix orientationMatrix = null; // Orientierung beim letzten
												// Zeichnen
	public static int billCount = 0; // Anzahl gezeichneter Billboards

	public enum BillboardAlignX {
		LEFT,
		CENTER,
		RIGHT
	}

	public enum BillboardAlignY {
		TOP,
		CENTER,
		BOTTOM
	}

	/**
	 * Konstruktor, bei dem keine Billboard-Eigenschaften, sondern nur Standard-Eigenschaften eines
	 * Elements gesetzt werden
	 */
	public BillboardElement() {
		centerBottom = null;
	}

	/**
	 * Legt die Zielgrößen des Billboards (in Pixeln) fest
	 * 
	 * @param width
	 *            Zielbreite
	 * @param height
	 *            Zielhöhe
	 */
	public void setTargetSize(int width, int height) {
		targetSizeWidth = width;
		targetSizeHeight = height;
	}

	/**
	 * Setzt die Größe des Billboards in der Welt. Der Skalierungsfaktor beim Zeichnen wird nie
	 * kleiner als diese Größe.
	 * 
	 * @param worldSize
	 *            Mindestgröße in Welteinheiten, 0.0 = keine
	 */
	public void setTargetWorldSize(float worldSize) {
		targetWorldSize = worldSize;
	}

	/**
	 * Liefert die Breite, auf welches das Billboard gesetzt werden soll.
	 * 
	 * @return Breite
	 */
	public int getTargetSizeWidth() {
		return targetSizeWidth;
	}

	/**
	 * Liefert die Höhe, auf welches das Billboard gesetzt werden soll.
	 * 
	 * @return Höhe
	 */
	public int getTargetSizeHeight() {
		return targetSizeHeight;
	}

	public float getTargetWorldSize() {
		return targetWorldSize;
	}

	/**
	 * Setzt den unteren Ursprung des Billboards. Attribute der Entität werden auf diese Position
	 * ausgerichtet. Dabei wird der ExtentHelper angepasst.
	 * 
	 * @param centerBottom
	 *            Ursprung
	 */
	public void setCenterBottom(Vector centerBottom) {
		// getRepresentation() and its extent must exist before this call, so factories set the
		// representation first. Before the first draw both matrices are identity, and the extent
		// is then the unscaled quad moved to centerBottom.
		this.centerBottom = new Vector(centerBottom);
		Matrix orientation = orientationMatrix != null ? orientationMatrix : Matrix.IDENTITY;
		Matrix scaling = scaleMatrix != null ? scaleMatrix : Matrix.IDENTITY;
		Matrix matrix =
			Matrix.fromTranslation(centerBottom).multiply(orientation.multiply(scaling));
		Extent extent = getRepresentation().getExtent().transform(matrix);
		getExtentHelper().setExtent(extent);
	}

	public Vector getCenterBottom() {
		return centerBottom;
	}

	@Override
	public boolean draw(DrawContext dc) {
		// Context reset and texture collection run before the hidden check, so hidden billboards
		// still take part in these passes.
		if (dc.getModelDrawMode() == ModelDrawMode.UPDATE_CONTEXT) {
			if (getRepresentation() != null)
				getRepresentation().resetContext();
			return true;
		}
		if (dc.getModelDrawMode() == ModelDrawMode.COLLECT_TEXTURE) {
			if (getRepresentation() != null)
				getRepresentation().collectTextures(dc);
			return true;
		}
		if (isHidden())
			return true;

		// Abstandsprüfung, falls aktiviert
		if (dc.isUseCurrentElementVisibleDistanceCheck()) {
			double distanceSquared3 =
				centerBottom.distanceToSquared3(dc.getCurrentView().getCamera().getPosition());
			if (distanceSquared3 < dc.getCurrentElementMinVisibleDistanceSquared()
					|| distanceSquared3 > dc.getCurrentElementMaxVisibleDistanceSquared())
				return false;
		}

		// Vorhergehende Modelmatrix sichern
		Matrix oldMatrix = dc.getCurrentModelMatrix();

		// Rotationsmatrix und Translationsmatrix erzeugen
		Matrix orientation = Matrix //
			.fromQuaternion(
				Quaternion.fromMatrix(dc.getCurrentView().getCamera().getMatrix()))
			.getInverse();
		Matrix translation = Matrix.fromTranslation(centerBottom);
		// Zielgröße für Breite und Höhe
		Matrix scaling = Matrix.fromScale(1.0);
		// Scaling happens only when a target size is set. The factor itself depends only on
		// targetSizeHeight, and width only enables the step.
		if (targetSizeWidth != 0 || targetSizeHeight != 0) {
			// Skalierung der Zielgröße, abhängig von Sichtfeld und Viewport
			View view = dc.getCurrentView();
			// Vertical angle used for the scale: field-of-view degrees times viewport
			// height/width. Example: 45 degrees at 800x480 gives 27 degrees.
			double ofGroundRatio =
				view.getFieldOfView().getDegrees()
					* ((double) view.getViewportHeight() / view.getViewportWidth());
			// World height of targetSizeHeight pixels at the billboard's depth along the view
			// vector. Example: depth 100, half-angle 13.5 degrees (tan ≈ 0.240), target 32 px,
			// viewport 480 px gives 100 * 0.240 * 2 * 32 / 480 ≈ 3.2, so the unit-high quad
			// becomes 3.2 world units tall.
			double scalingFactor =
				dc.getCurrentView().getCamera().getViewVector().dot3(
					centerBottom.subtract3(dc.getCurrentView().getCamera().getPosition()))
					* Math
						.tan(Angle.fromDegrees(ofGroundRatio * 0.5).getRadians())
					* 2.0 * targetSizeHeight / dc.getCurrentView().getViewportHeight();
			// targetWorldSize acts as a lower bound, and 0.0 turns the bound off.
			if (getTargetWorldSize() != 0.0)
				if (scalingFactor < getTargetWorldSize())
					scalingFactor = getTargetWorldSize();
			// z stays 1 because the quad is flat at z = 0.
			scaling = Matrix.fromScale(scalingFactor, scalingFactor, 1.0);
		}
		Matrix rotation = orientation.multiply(scaling);
		// Order is translation * (orientation * scaling): the quad is scaled in its own plane,
		// then turned to the camera, then moved to centerBottom.
		Matrix result = translation.multiply(rotation);
		if (getRepresentation() != null) {
			// Neue Modelmatrix
			dc.setCurrentModelMatrix(result);
			getRepresentation().draw(dc);
		}

		// Vorhergehende Modelmatrix wiederherstellen
		dc.setCurrentModelMatrix(oldMatrix);

		// Erneut transformieren für den ExtentHelper
		Extent extent = getRepresentation().getExtent().transform(result);
		getExtentHelper().setExtent(extent);

		// Matrizen für setCenterBottom merken
		orientationMatrix = orientation;
		scaleMatrix = scaling;
		billCount++;

		return true;
	}

	/**
	 * Setzt Billboards in einer Liste horizontal aneinander.
	 * 
	 * @param billboards
	 *            Liste der Billboards
	 * @param anchorX
	 *            X-Anchor des ausgerichteten Billboards
	 * @param anchorY
	 *            Y-Anchor des ausgerichteten Billboards
	 * @param spacing
	 *            Horizontale Breite der Zwischenräume
	 * @param alignX
	 *            Horizontale Ausrichtung bzgl. des Ankerpunktes (Links, Mitte, Rechts)
	 * @param alignY
	 *            Vertikale Ausrichtung bzgl. des Ankerpunktes (Oben, Mitte, Unten)
	 */
	public static void makeBillboardAlignX(
		List<BillboardElement> billboards,
		int anchorX,
		int anchorY,
		int spacing,
		BillboardAlignX alignX,
		BillboardAlignY alignY) {
		// Gesamtgröße dieser Billboards ermitteln
		float overAllWidth = 0;
		// Größte Höhe der Billboards
		float overAllHeight = -Float.MAX_VALUE;
		for (BillboardElement billboard : billboards) {
			overAllWidth += billboard.getTargetSizeWidth();
			if (billboard.getTargetSizeHeight() > overAllHeight)
				overAllHeight = billboard.getTargetSizeHeight();
		}
		// Sum of widths plus one gap between each pair. Example: widths 40 and 60 with spacing 10
		// give 110. An empty list gives -spacing and places nothing.
		overAllWidth += (billboards.size() - 1) * spacing;

		// Default ist ganz am Anfang
		float x = 0.0f;
		float y = 0.0f;
		switch (alignX) {
		case LEFT:
			x = 0.0f;
			break;
		case CENTER:
			// CENTER starts the row half its width left of the anchor. With 110 the first
			// billboard starts at anchorX - 55.
			x = -overAllWidth * 0.5f;
			break;
		case RIGHT:
			x = -overAllWidth;
			break;
		}

		// Und nun die einzelnen Billboards horizontal setzen
		float billboardStartX = anchorX + x;
		for (BillboardElement billboard : billboards) {
			// RenderInfo lesen und verändern
			RenderInfo info = billboard.getRepresentation().getRenderInfo(0);

			// Für das Billboard
			float factor = billboard.getTargetSizeHeight();
			float billboardTextureWidth = billboard.getTargetSizeWidth();
			float billboardTextureHeight = billboard.getTargetSizeHeight();

			// Mitten-Anfang des Bildes in Objektkoordinaten
			float centerX = (billboardStartX + billboardTextureWidth * 0.5f) / factor;

			// Halbe Breite und Höhe des Bildes
			float halfWidth = 0.5f * billboardTextureWidth / billboardTextureHeight;
			float halfHeight = 0.5f;

			// The vertical offset uses the tallest billboard in the list, so every item shares the
			// same offset.
			switch (alignY) {
			case TOP:
				y = -overAllHeight * 0.5f;
				break;
			case CENTER:
				y = 0.0f;
				break;
			case BOTTOM:
				y = overAllHeight * 0.5f;
				break;
			}
			float centerY = (y + anchorY) / factor;

			// Quad setzen
			info.setVertex(0, centerX - halfWidth, centerY - halfHeight, 0.0f);
			info.setVertex(1, centerX + halfWidth, centerY - halfHeight, 0.0f);
			info.setVertex(2, centerX + halfWidth, centerY + halfHeight, 0.0f);
			info.setVertex(3, centerX - halfWidth, centerY + halfHeight, 0.0f);

			// Neuer Startpunkt für das nächste Billboard
			billboardStartX += billboard.getTargetSizeWidth() + spacing;
		}
	}

	/**
	 * Setzt Billboards in einer Liste vertikal aneinander
	 * 
	 * @param billboards
	 *            Liste der Billboards
	 * @param anchorX
	 *            X-Anchor des ausgerichteten Billboards
	 * @param anchorY
	 *            Y-Anchor des ausgerichteten Billboards
	 * @param spacing
	 *            Vertikale Breite der Zwischenräume
	 * @param alignX
	 *            Horizontale Ausrichtung bzgl. des Ankerpunktes (Links, Mitte, Rechts)
	 * @param alignY
	 *            Vertikale Ausrichtung bzgl. des Ankerpunktes (Oben, Mitte, Unten)
	 */
	public static void makeBillboardAlignY(
		List<BillboardElement> billboards,
		int anchorX,
		int anchorY,
		int spacing,
		BillboardAlignX alignX,
		BillboardAlignY alignY) {
		// Gesamtgröße dieser Billboards ermitteln
		float overAllHeight = 0;
		for (BillboardElement billboard : billboards)
			overAllHeight += billboard.getTargetSizeHeight();
		// Total stacked height including gaps between neighbours.
		overAllHeight += (billboards.size() - 1) * spacing;

		// Und nun die einzelnen Billboards vertikal setzen
		float x = 0.0f;
		float y = 0.0f;
		// TOP starts the stack a full height below anchorY. Each next billboard then goes up by
		// its height plus spacing, so the first list entry gets the lowest y.
		switch (alignY) {
		case TOP:
			y = -overAllHeight;
			break;
		case CENTER:
			y = -overAllHeight * 0.5f;
			break;
		case BOTTOM:
			y = 0.0f;
			break;
		}
		float billboardStartY = anchorY + y;
		for (BillboardElement billboard : billboards) {
			// RenderInfo lesen und verändern
			RenderInfo info = billboard.getRepresentation().getRenderInfo(0);

			// Für das BB
			float factor = billboard.getTargetSizeHeight();
			float billboardTextureWidth = billboard.getTargetSizeWidth();
			float billboardTextureHeight = billboard.getTargetSizeHeight();

			// Breite, Höhe etc. normiert auf 1.0 (Orthogonal-"Höhe")
			float centerY = (billboardStartY + billboardTextureHeight * 0.5f) / factor;
			float halfWidth = 0.5f * billboardTextureWidth / billboardTextureHeight;
			float halfHeight = 0.5f;
			// LEFT shifts the centre by the half width so the quad's left edge sits on the anchor.
			switch (alignX) {
			case LEFT:
				x = halfWidth;
				break;
			case CENTER:
				x = 0.0f;
				break;
			case RIGHT:
				x = -halfWidth;
				break;
			}
			// Only anchorX is normalised, since x is already in normalised units.
			float centerX = x + anchorX / factor;

			// Quad setzen
			info.setVertex(0, centerX - halfWidth, centerY - halfHeight, 0.0f);
			info.setVertex(1, centerX + halfWidth, centerY - halfHeight, 0.0f);
			info.setVertex(2, centerX + halfWidth, centerY + halfHeight, 0.0f);
			info.setVertex(3, centerX - halfWidth, centerY + halfHeight, 0.0f);

			// Neuer Startpunkt für das nächste Billboard
			billboardStartY += billboard.getTargetSizeHeight() + spacing;

		}
	}

	/**
	 * Liefert eine neue Entity, bei der zwei Billboards vertikal aneinandergehängt werden.
	 * 
	 * @param billboardUp
	 *            Oberes Billboard
	 * @param billboardDown
	 *            Unteres Billboard
	 * @param spacing
	 *            Breite der Zwischenräume
	 * @return Neues Element mit beiden Billboards als Kindern
	 */
	public static Element fromBillboardVertical(
		BillboardElement billboardUp,
		BillboardElement billboardDown,
		int spacing) {
		// Gesamtgröße dieser Billboards ermitteln
		float overAllHeight;
		// Example: heights 20 and 30 with spacing 10 give 60, and y starts at -30. The upper
		// centre becomes (-30 + 10) / 20 = -1 and the lower centre becomes (-30 + 30 + 15) / 20 =
		// 0.75.
		overAllHeight = billboardUp.getTargetSizeHeight() //
			+ billboardDown.getTargetSizeHeight() + spacing;

		// Oberes Billboard mit normierten Koordinaten
		float centerY = 0.0f;
		float halfWidth = 0.0f;
		float halfHeight = 0.0f;
		float centerX = 0.0f;
		float y = 0.0f;

		// ----------------------------------------------------------------------------

		// Für das BB
		float factor = billboardUp.getTargetSizeHeight();
		float billboardTextureWidth = billboardUp.getTargetSizeWidth();
		float billboardTextureHeight = billboardUp.getTargetSizeHeight();
		// RenderInfo lesen und verändern
		RenderInfo info = billboardUp.getRepresentation().getRenderInfo(0);
		// Breite, Höhe etc. normiert auf 1.0 (Orthogonal-"Höhe")
		y = -overAllHeight * 0.5f;
		centerY = (y + billboardUp.getTargetSizeHeight() * 0.5f) / factor;
		halfWidth = 0.5f * billboardTextureWidth / billboardTextureHeight;
		halfHeight = 0.5f;
		centerX = 0.0f;
		info.setVertex(0, centerX - halfWidth, centerY - halfHeight, 0.0f);
		info.setVertex(1, centerX + halfWidth, centerY - halfHeight, 0.0f);
		info.setVertex(2, centerX + halfWidth, centerY + halfHeight, 0.0f);
		info.setVertex(3, centerX - halfWidth, centerY + halfHeight, 0.0f);

		// ----------------------------------------------------------------------------

		// Für das untere BB mit normierten Koordinaten
		centerY = (y + (billboardUp.getTargetSizeHeight() + spacing) //
			+ billboardDown.getTargetSizeHeight() * 0.5f) / factor;
		// RenderInfo lesen und verändern
		info = billboardDown.getRepresentation().getRenderInfo(0);
		// Both centres are divided by the upper billboard's height, while each half width uses its
		// own billboard's height.
		factor = billboardUp.getTargetSizeHeight();
		billboardTextureWidth = billboardDown.getTargetSizeWidth();
		billboardTextureHeight = billboardDown.getTargetSizeHeight();
		halfWidth = 0.5f * billboardTextureWidth / billboardTextureHeight;
		halfHeight = 0.5f;
		centerX = 0.0f;
		info.setVertex(0, centerX - halfWidth, centerY - halfHeight, 0.0f);
		info.setVertex(1, centerX + halfWidth, centerY - halfHeight, 0.0f);
		info.setVertex(2, centerX + halfWidth, centerY + halfHeight, 0.0f);
		info.setVertex(3, centerX - halfWidth, centerY + halfHeight, 0.0f);

		// Neues Element erzeugen
		Element result = new Element();
		// The passed billboards are modified in place and become children of the new element.
		result.addChild(billboardUp);
		result.addChild(billboardDown);
		result.setIgnoreExtentCheck(false);
		result.setHidden(false);

		return result;
	}

	/**
	 * Liefert eine neue Entity, bei der zwei Billboards horizontal aneinandergehängt werden.
	 * 
	 * @param billboardLeft
	 *            Linkes Billboard
	 * @param billboardRight
	 *            Rechtes Billboard
	 * @param spacing
	 *            Breite der Zwischenräume
	 * @return Neues Element mit beiden Billboards als Kindern
	 */
	public static Element fromBillboardHorizontal(
		BillboardElement billboardLeft,
		BillboardElement billboardRight,
		int spacing) {
		// Gesamtgröße dieser Billboards ermitteln
		float overAllWidth;
		// Example: widths 40 and 60 with spacing 10 give 110, so x = -55. centerY stays 0, so both
		// quads are vertically centred on the origin.
		overAllWidth = billboardLeft.getTargetSizeWidth() //
			+ billboardRight.getTargetSizeWidth() + spacing;

		// Linkes Billboard mit normierten Koordinaten
		float centerY = 0.0f;
		float halfWidth = 0.0f;
		float halfHeight = 0.0f;
		float centerX = 0.0f;
		float x = 0.0f;

		// ----------------------------------------------------------------------------

		// RenderInfo lesen und verändern
		RenderInfo info = billboardLeft.getRepresentation().getRenderInfo(0);
		x = -overAllWidth * 0.5f;
		// Für das linke BB
		float factor = billboardLeft.getTargetSizeHeight();
		float billboardTextureWidth = billboardLeft.getTargetSizeWidth();
		// Breite, Höhe etc. normiert auf 1.0 (Orthogonal-"Höhe")
		centerX = (x + billboardTextureWidth * 0.5f) / factor;
		halfWidth = 0.5f * billboardTextureWidth / factor;
		halfHeight = 0.5f;
		info.setVertex(0, centerX - halfWidth, centerY - halfHeight, 0.0f);
		info.setVertex(1, centerX + halfWidth, centerY - halfHeight, 0.0f);
		info.setVertex(2, centerX + halfWidth, centerY + halfHeight, 0.0f);
		info.setVertex(3, centerX - halfWidth, centerY + halfHeight, 0.0f);

		// ----------------------------------------------------------------------------

		// Für das rechte BB mit normierten Koordinaten
		centerX = (x + (billboardLeft.getTargetSizeWidth() + spacing) //
			+ billboardRight.getTargetSizeWidth() * 0.5f) / factor;
		// RenderInfo lesen und verändern
		info = billboardRight.getRepresentation().getRenderInfo(0);
		// Positions use the left billboard's height as the unit, and the right half width uses the
		// right billboard's own height.
		factor = billboardLeft.getTargetSizeHeight();
		billboardTextureWidth = billboardRight.getTargetSizeWidth();
		halfWidth = 0.5f * billboardTextureWidth / billboardRight.getTargetSizeHeight();
		halfHeight = 0.5f;
		info.setVertex(0, centerX - halfWidth, centerY - halfHeight, 0.0f);
		info.setVertex(1, centerX + halfWidth, centerY - halfHeight, 0.0f);
		info.setVertex(2, centerX + halfWidth, centerY + halfHeight, 0.0f);
		info.setVertex(3, centerX - halfWidth, centerY + halfHeight, 0.0f);

		// Neues Element erzeugen
		Element result = new Element();
		result.addChild(billboardLeft);
		result.addChild(billboardRight);
		result.setIgnoreExtentCheck(false);
		result.setHidden(false);

		return result;
	}

	/**
	 * Erzeugt ein Standard-Image-Billboard aus einer Bilddatei (oder Textur) durch Nutzung der
	 * RenderInfos
	 * 
	 * @param centerBottom
	 *            Position für den beweglichen Punkt des Bildbillboards
	 * @param horizontalAlign
	 *            Gibt die horizontale Ausrichtung an
	 * @param verticalAlign
	 *            Gibt die vertikale Ausrichtung an
	 * @param width
	 *            Breite des Billboards in Pixeln
	 * @param height
	 *            Höhe des Billboards in Pixeln
	 * @param useWidthHeight
	 *            Gibt an, ob width und height als Zielgröße verwendet und auf die Höhe normiert
	 *            werden, ansonsten werden sie direkt als Objektkoordinaten genommen
	 * @param targetWorldSize
	 *            Mindestgröße in Welteinheiten
	 * @param depthTest
	 *            Gibt an, ob der DepthTest durchgeführt werden soll
	 * @param resourceName
	 *            Name einer vorhandenen Ressource
	 * @return Das erzeugte Billboard-Element
	 */
	public static BillboardElement fromImageBillboard(
		Vector centerBottom,
		float horizontalAlign,
		float verticalAlign,
		float width,
		float height,
		boolean useWidthHeight,
		float targetWorldSize,
		boolean depthTest,
		String resourceName) {
		float halfWidth = 0.0f;
		float halfHeight = 0.0f;
		float centerX = 0.0f;
		float centerY = 0.0f;

		// Normalised mode makes the quad one unit high. Example: width 64, height 32,
		// verticalAlign 16 and horizontalAlign 0 give x from -1 to 1 and y from 0 to 1. Otherwise
		// the values are object coordinates as given.
		if (useWidthHeight) {
			float factor = height;
			float billboardTextureWidth = width;
			centerY = verticalAlign / factor;
			// Breite, Höhe etc. normiert auf 1.0 (Orthogonal-"Höhe")
			centerX = horizontalAlign / factor;
			halfWidth = 0.5f * billboardTextureWidth / factor;
			halfHeight = 0.5f;
		} else {
			centerX = horizontalAlign;
			centerY = verticalAlign;
			halfWidth = width / 2.0f;
			halfHeight = height / 2.0f;
		}

		// RenderInfo erzeugen
		Representation representation = new Representation();
		RenderInfo renderInfo = representation.addRenderInfo();

		// Zeichenbefehl festlegen
		renderInfo.setDrawCommand(GLES20.GL_TRIANGLES);

		// Vertex-Buffer erzeugen und setzen
		// Hinweis: z-Komponente ist für Bildbillboards 0
		renderInfo.createVertices(4);
		renderInfo.setVertex(0, centerX - halfWidth, centerY - halfHeight, 0.0f);
		renderInfo.setVertex(1, centerX + halfWidth, centerY - halfHeight, 0.0f);
		renderInfo.setVertex(2, centerX + halfWidth, centerY + halfHeight, 0.0f);
		renderInfo.setVertex(3, centerX - halfWidth, centerY + halfHeight, 0.0f);

		// Normal-Buffer erzeugen und setzen
		// Hinweis: Normalen für Bildbillboards auf (0,0,1)
		// setzen
		renderInfo.createNormals(4);
		renderInfo.setNormal(0, 0.0f, 0.0f, 1.0f);
		renderInfo.setNormal(1, 0.0f, 0.0f, 1.0f);
		renderInfo.setNormal(2, 0.0f, 0.0f, 1.0f);
		renderInfo.setNormal(3, 0.0f, 0.0f, 1.0f);

		// Index-Buffer erzeugen und setzen
		renderInfo.createIndices(6);
		// Two triangles (0,1,3) and (1,2,3) cover the quad.
		renderInfo.setIndex(0, (short) 0);
		renderInfo.setIndex(1, (short) 1);
		renderInfo.setIndex(2, (short) 3);
		renderInfo.setIndex(3, (short) 1);
		renderInfo.setIndex(4, (short) 2);
		renderInfo.setIndex(5, (short) 3);

		// Material erzeugen
		Material material = new Material();
		material.setAmbient(Color.WHITE);
		material.setDiffuse(Color.WHITE);
		material.setSpecular(Color.BLACK);
		material.setUseLight(true);
		material.setTransparent(true);
		// Textur-Koordinaten erzeugen und setzen
		renderInfo.createTexCoords(4);
		// v runs from 0 at the lower edge to -1 at the upper edge.
		renderInfo.setTexCoord(0, 0.0f, 0.0f);
		renderInfo.setTexCoord(1, 1.0f, 0.0f);
		renderInfo.setTexCoord(2, 1.0f, -1.0f);
		renderInfo.setTexCoord(3, 0.0f, -1.0f);
		// Bild für die TextureGroup holen
		renderInfo.setTexture(SingleTextureGroup.getTextureGroup(resourceName));
		renderInfo.setMaterial(material);
		renderInfo.setDepthTest(depthTest);
		renderInfo.getStatus().setStatus(63);

		representation.setHidden(false);
		// The box spans ±halfWidth, ±halfHeight around the origin and is flat in z.
		representation.setExtent(new AxisAlignedBox(
			-halfWidth, halfWidth, -halfHeight, halfHeight, 0, 0));

		// Element erzeugen
		BillboardElement element = new BillboardElement();
		element.setIgnoreExtentCheck(false);
		element.setRepresentation(representation);
		// Setzt auch den Extent im ExtentHelper
		element.setCenterBottom(centerBottom);
		element.setTargetWorldSize(targetWorldSize);
		// Target size is set only in normalised mode, and the casts truncate: 31.9 becomes 31.
		if (useWidthHeight)
			element.setTargetSize((int) width, (int) height);

		return element;
	}

	/**
	 * Erzeugt ein Standard-Text-Billboard aus den übergebenen Parametern durch Nutzung der
	 * RenderInfos
	 * 
	 * @param centerBottom
	 *            Position für den beweglichen Punkt des Billboards
	 * @param horizontalAlign
	 *            Gibt die horizontale Ausrichtung an
	 * @param verticalAlign
	 *            Gibt die vertikale Ausrichtung an
	 * @param width
	 *            Breite des Billboards in Pixeln
	 * @param height
	 *            Höhe des Billboards in Pixeln
	 * @param useWidthHeight
	 *            Gibt an, ob width und height als Zielgröße verwendet und auf die Höhe normiert
	 *            werden, ansonsten werden sie direkt als Objektkoordinaten genommen
	 * @param targetWorldSize
	 *            Mindestgröße in Welteinheiten
	 * @param depthTest
	 *            Gibt an, ob der DepthTest durchgeführt werden soll
	 * @param text
	 *            Der darzustellende Text
	 * @param textSize
	 *            Textgröße
	 * @param typeface
	 *            Typ der Schriftart
	 * @param color
	 *            Farbe des Textes
	 * @return Das erzeugte Billboard-Element
	 */
	public static BillboardElement fromTextBillboard(
		Vector centerBottom,
		float horizontalAlign,
		float verticalAlign,
		float width,
		float height,
		boolean useWidthHeight,
		float targetWorldSize,
		boolean depthTest,
		String text,
		float textSize,
		Typeface typeface,
		// textSize, typeface, color sind Variablen, die zur Erstellung der Textur genutzt werden
		com.cybevia.o2mapmobile.util.Color color) {
		float halfWidth = 0.0f;
		float halfHeight = 0.0f;
		float centerX = 0.0f;
		float centerY = 0.0f;

		if (useWidthHeight) {
			float factor = height;
			float billboardTextureWidth = width;
			centerY = verticalAlign / factor;
			// Breite, Höhe etc. normiert auf 1.0 (Orthogonal-"Höhe")
			centerX = horizontalAlign / factor;
			halfWidth = 0.5f * billboardTextureWidth / factor;
			halfHeight = 0.5f;
		} else {
			centerX = horizontalAlign;
			centerY = verticalAlign;
			halfWidth = width / 2.0f;
			halfHeight = height / 2.0f;
		}

		// RenderInfo erzeugen
		Representation representation = new Representation();
		RenderInfo renderInfo = representation.addRenderInfo();

		// Zeichenbefehl festlegen
		renderInfo.setDrawCommand(GLES20.GL_TRIANGLES);

		// Vertex-Buffer erzeugen und setzen
		// Hinweis: z-Komponente ist für Billboards 0
		renderInfo.createVertices(4);
		renderInfo.setVertex(0, centerX - halfWidth, centerY - halfHeight, 0.0f);
		renderInfo.setVertex(1, centerX + halfWidth, centerY - halfHeight, 0.0f);
		renderInfo.setVertex(2, centerX + halfWidth, centerY + halfHeight, 0.0f);
		renderInfo.setVertex(3, centerX - halfWidth, centerY + halfHeight, 0.0f);

		// Normal-Buffer erzeugen und setzen
		// Hinweis: Normalen für Billboards auf (0,0,1)
		// setzen
		renderInfo.createNormals(4);
		renderInfo.setNormal(0, 0.0f, 0.0f, 1.0f);
		renderInfo.setNormal(1, 0.0f, 0.0f, 1.0f);
		renderInfo.setNormal(2, 0.0f, 0.0f, 1.0f);
		renderInfo.setNormal(3, 0.0f, 0.0f, 1.0f);

		// Index-Buffer erzeugen und setzen
		renderInfo.createIndices(6);
		renderInfo.setIndex(0, (short) 0);
		renderInfo.setIndex(1, (short) 1);
		renderInfo.setIndex(2, (short) 3);
		renderInfo.setIndex(3, (short) 1);
		renderInfo.setIndex(4, (short) 2);
		renderInfo.setIndex(5, (short) 3);

		// Material erzeugen
		Material material = new Material();
		material.setAmbient(Color.WHITE);
		material.setDiffuse(Color.WHITE);
		material.setSpecular(Color.BLACK);
		material.setUseLight(true);
		material.setTransparent(true);
		// Textur-Koordinaten erzeugen und setzen
		renderInfo.createTexCoords(4);
		renderInfo.setTexCoord(0, 0.0f, 0.0f);
		renderInfo.setTexCoord(1, 1.0f, 0.0f);
		renderInfo.setTexCoord(2, 1.0f, -1.0f);
		renderInfo.setTexCoord(3, 0.0f, -1.0f);
		// Textur aus dem Text erzeugen
		renderInfo.setTexture(SingleTextureGroup.getTextureGroup(
			text, textSize, typeface, color));
		renderInfo.setMaterial(material);
		renderInfo.setDepthTest(depthTest);
		renderInfo.getStatus().setStatus(63);

		representation.setHidden(false);
		representation.setExtent(new AxisAlignedBox(
			-halfWidth, halfWidth, -halfHeight, halfHeight, 0, 0));

		// Element erzeugen
		BillboardElement element = new BillboardElement();
		element.setIgnoreExtentCheck(false);
		element.setRepresentation(representation);
		// Setzt auch den Extent im ExtentHelper
		element.setCenterBottom(centerBottom);
		element.setTargetWorldSize(targetWorldSize);
		if (useWidthHeight)
			element.setTargetSize((int) width, (int) height);

		return element;
	}
}
