/*
 * Draws a compass overlay made of two textured quads cut from one texture: a ring and a needle
 * that turns with the camera's heading. The filename constructor builds both quads once, and draw
 * uses them in each pass. In the drawing pass, draw first lets the base class place the element
 * from its dock, then swaps in an orthographic pixel projection. It places the ring at x,y with
 * the element's scale and spins the needle about the ring's centre. Finally it restores the
 * caller's model, camera and projection matrices.
 */
package com.cybevia.o2mapmobile.screenspacemodel;

import android.opengl.GLES20;

import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.DrawContext.ModelDrawMode;
import com.cybevia.o2mapmobile.element.Material;
import com.cybevia.o2mapmobile.element.Representation;
import com.cybevia.o2mapmobile.element.Representation.RenderInfo;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.texture.SingleTextureGroup;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;

import java.util.ArrayList;
import java.util.List;

public class ScreenSpaceCompass extends ScreenSpaceElement {

    /**
     * Both stay null after the no-argument constructor, and draw then skips drawing.
     */
    private Representation ring = null;
    private Representation needle = null;
    /**
     * Needle size in texture pixels, kept apart from width and height, which hold the ring size
     * used for docking.
     */
    private double needleWidth = 0.0;
    private double needleHeight = 0.0;

    public ScreenSpaceCompass() {
    }

    public ScreenSpaceCompass(String filename) {
        super();
        // Starting position in pixels at three times the texture size. Docking or setLeftBottom
        // can move it later.
        this.x = 300;
        this.y = 300;
        this.setScale(3.0);
        List<Vector> vertices = new ArrayList<Vector>();
        List<Integer> indices = new ArrayList<Integer>();
        // Inner-class UV instances, each tied to this element, carry the texture coordinates
        // before they are copied into the render info.
        UV[] uvs = new UV[4];
        for (int i = 0; i < 4; i++) uvs[i] = new UV();
        // The texture is a 128 by 128 atlas. The ring uses its 55 by 54 pixel corner starting at
        // 0,0.
        double texWidth = 128.0, texHeight = 128.0;
        double offsetX = 0.0, offsetY = 0.0;
        double width = 55, height = 54;
        this.width = width;
        this.height = height;
        // Corners in order lower-left, lower-right, upper-left, upper-right. With indices 0 to 3
        // and a triangle strip, these make the two triangles of one quad.
        vertices.add(new Vector(offsetX, offsetY, 1.0, 1.0));
        vertices.add(new Vector(offsetX + width, offsetY, 1.0, 1.0));
        vertices.add(new Vector(offsetX, offsetY + height, 1.0, 1.0));
        vertices.add(new Vector(offsetX + width, offsetY + height, 1.0, 1.0));
        indices.add(new Integer(0));
        indices.add(new Integer(1));
        indices.add(new Integer(2));
        indices.add(new Integer(3));

        // v is flipped against y: the upper vertices 2 and 3 get v = 0 and the lower ones get v =
        // 54/128 ≈ 0.42. The u range is 0 to 55/128 ≈ 0.43.
        uvs[2].u = offsetX / texWidth;
        uvs[2].v = offsetY / texHeight;
        uvs[3].u = (offsetX + width) / texWidth;
        uvs[3].v = offsetY / texHeight;
        uvs[0].u = offsetX / texWidth;
        uvs[0].v = (offsetY + height) / texHeight;
        uvs[1].u = (offsetX + width) / texWidth;
        uvs[1].v = (offsetY + height) / texHeight;

        Representation rep = new Representation();
        Representation.RenderInfo ri = rep.addRenderInfo();
        ri.createVertices(vertices.size());
        for (int i = 0; i < vertices.size(); i++) {
            Vector v = vertices.get(i);
            ri.setVertex(i, (float) v.x, (float) v.y, (float) v.z);
        }
        ri.getStatus().setUseVertex(true);
        ri.createTexCoords(4);
        for (int i = 0; i < 4; i++) {
            ri.setTexCoord(i, (float) uvs[i].u, (float) uvs[i].v);
        }
        // The same texture group is reused for the needle below.
        SingleTextureGroup texGroup = SingleTextureGroup.getTextureGroup(filename);
        ri.setTexture(texGroup);
        ri.getStatus().setUseTexCoords(true);
        ri.getStatus().setUseTexture(true);
        ri.createIndices(indices.size());
        for (int i = 0; i < indices.size(); i++) {
            ri.setIndex(i, (short) indices.get(i).intValue());
        }
        Material mt = new Material();
        mt.setAmbient(new Color(255, 255, 255, 255));
        mt.setDiffuse(new Color(255, 255, 255, 255));
        mt.setSpecular(new Color(255, 255, 255, 255));
        mt.setUseLight(false);
        mt.setShininess(64);
        mt.setTransparent(true);
        ri.setMaterial(mt);
        ri.getStatus().setUseMaterial(true);
        // With depth testing off, the compass draws over the scene no matter its depth. The white,
        // unlit, transparent material leaves the texture colours as they are.
        ri.setDepthTest(false);
        // GL_TRIANGLE_STRIP
        ri.setDrawCommand(GLES20.GL_TRIANGLE_STRIP);
        ri.getStatus().setUseVBO(false);
        // GL_CCW
        ri.setFrontFace(GLES20.GL_CCW);
        // Culling is off, so the quad shows whichever way it faces after the needle's rotation.
        ri.setEnableCull(false);
        // The extent covers the untransformed quad in pixels, from 0,0 to 55,54.
        AxisAlignedBox extent = new AxisAlignedBox();
        for (int i = 0; i < vertices.size(); i++) {
            Vector v = vertices.get(i);
            extent.update(v);
        }
        rep.setExtent(extent);
        ring = rep;

        vertices.clear();
        indices.clear();
        texWidth = 128.0;
        texHeight = 128.0;
        offsetX = 0.0;
        offsetY = 0.0;
        // The needle is 11 by 34 pixels. Its vertices are built at the origin, like the ring's.
        width = 11;
        height = 34;
        this.needleWidth = width;
        this.needleHeight = height;
        vertices.add(new Vector(offsetX, offsetY, 1.0, 1.0));
        vertices.add(new Vector(offsetX + width, offsetY, 1.0, 1.0));
        vertices.add(new Vector(offsetX, offsetY + height, 1.0, 1.0));
        vertices.add(new Vector(offsetX + width, offsetY + height, 1.0, 1.0));
        // the needle sits next to the ring in the texture
        offsetX += 59.0;
        indices.add(new Integer(0));
        indices.add(new Integer(1));
        indices.add(new Integer(2));
        indices.add(new Integer(3));

        uvs[2].u = offsetX / texWidth;
        uvs[2].v = offsetY / texHeight;
        uvs[3].u = (offsetX + width) / texWidth;
        uvs[3].v = offsetY / texHeight;
        uvs[0].u = offsetX / texWidth;
        uvs[0].v = (offsetY + height) / texHeight;
        uvs[1].u = (offsetX + width) / texWidth;
        uvs[1].v = (offsetY + height) / texHeight;

        rep = new Representation();
        ri = rep.addRenderInfo();
        ri.createVertices(vertices.size());
        for (int i = 0; i < vertices.size(); i++) {
            Vector v = vertices.get(i);
            ri.setVertex(i, (float) v.x, (float) v.y, (float) v.z);
        }
        ri.getStatus().setUseVertex(true);
        ri.createTexCoords(4);
        for (int i = 0; i < 4; i++) {
            ri.setTexCoord(i, (float) uvs[i].u, (float) uvs[i].v);
        }
        ri.setTexture(texGroup);
        ri.getStatus().setUseTexCoords(true);
        ri.getStatus().setUseTexture(true);
        ri.createIndices(indices.size());
        for (int i = 0; i < indices.size(); i++) {
            ri.setIndex(i, (short) indices.get(i).intValue());
        }
        mt = new Material();
        mt.setAmbient(new Color(255, 255, 255, 255));
        mt.setDiffuse(new Color(255, 255, 255, 255));
        mt.setSpecular(new Color(255, 255, 255, 255));
        mt.setUseLight(false);
        mt.setShininess(64);
        mt.setTransparent(true);
        ri.setMaterial(mt);
        ri.getStatus().setUseMaterial(true);
        ri.setDepthTest(false);
        // GL_TRIANGLE_STRIP
        ri.setDrawCommand(GLES20.GL_TRIANGLE_STRIP);
        ri.getStatus().setUseVBO(false);
        // GL_CCW
        ri.setFrontFace(GLES20.GL_CCW);
        ri.setEnableCull(false);
        extent = new AxisAlignedBox();
        for (int i = 0; i < vertices.size(); i++) {
            Vector v = vertices.get(i);
            extent.update(v);
        }
        rep.setExtent(extent);
        needle = rep;

    }

    /**
     * The null checks allow dispose on a compass made with the no-argument constructor.
     */
    @Override
    public void dispose() {
        if (ring != null) ring.dispose();
        if (needle != null) needle.dispose();
    }

    @Override
    public boolean draw(DrawContext context) {
        // The context-update and texture-collection passes only prepare the two representations
        // and draw nothing.
        if (context.getModelDrawMode() == DrawContext.ModelDrawMode.UPDATE_CONTEXT) {
            if (ring != null) {
                ring.resetContext();
            }
            if (needle != null) {
                needle.resetContext();
            }
            return true;
        } else if (context.getModelDrawMode() == DrawContext.ModelDrawMode.COLLECT_TEXTURE) {
            if (ring != null) {
                ring.collectTextures(context);
            }
            if (needle != null) {
                needle.collectTextures(context);
            }
            return true;
        } else if (isHidden()) return false;
        // The base draw recomputes x and y from the dock when the scale, dock or viewport size has
        // changed, so it must run before the position is read below.
        super.draw(context);

        // The caller's matrices are saved here and put back at the end, so later models are not
        // drawn in this pixel projection.
        Matrix oldModelMatrix = context.getCurrentModelMatrix();
        Matrix oldCameraMatrix = context.getCurrentCameraMatrix();
        Matrix oldPerspectiveMatrix = context.getCurrentPerspectiveMatrix();

        Matrix cameraMatrix = Matrix.IDENTITY;
        // The orthographic 2D matrix is combined with a shift of half the viewport in each axis,
        // so x and y are taken as pixels from the viewport's origin corner, matching the dock
        // arithmetic where LEFT_BOTTOM gives x = offsetX.
        Matrix perspectiveMatrix = Matrix.fromOrthographic2D(context.getCurrentView().getViewportWidth(), context.getCurrentView().getViewportHeight());
        Matrix perspectiveMatrix2 = Matrix.fromTranslation(-1 * context.getCurrentView().getViewportWidth() * 0.5, -1 * context.getCurrentView().getViewportHeight() * 0.5, 0.0);
        perspectiveMatrix = perspectiveMatrix.multiply(perspectiveMatrix2);
        Matrix modelMatrix = Matrix.IDENTITY;

        context.setCurrentModelMatrix(modelMatrix);
        context.setCurrentCameraMatrix(cameraMatrix);
        context.setCurrentPerspectiveMatrix(perspectiveMatrix);

        if (ring != null) {
            // The camera's right vector is flattened onto the XY plane and normalized before its
            // angle to +X is measured.
            com.cybevia.o2mapmobile.geometry.Vector r = context.getCurrentView().getCamera().getRightVector();
            r = new com.cybevia.o2mapmobile.geometry.Vector(r.x, r.y, 0.0, 0.0).normalize3();
            com.cybevia.o2mapmobile.geometry.Vector r2 = new com.cybevia.o2mapmobile.geometry.Vector(1.0, 0.0, 0.0);
            // acos gives only 0 to 180 degrees, so the sign of the cross product's z chooses the
            // other half. For example, r = (0,1,0) gives acos 90°, and r × (1,0,0) = (0,0,-1), so
            // the angle becomes 270°. r = (0,-1,0) gives z = +1 and stays 90°.
            com.cybevia.o2mapmobile.geometry.Angle angle = com.cybevia.o2mapmobile.geometry.Angle.fromRadians(Math.acos(r2.dot3(r)));
            com.cybevia.o2mapmobile.geometry.Vector cross = r.cross3(r2);
            if (cross.z < 0.0) {
                angle = com.cybevia.o2mapmobile.geometry.Angle.fromDegrees(360.0 - angle.getDegrees());
            }
            {
                double x = this.x;
                double y = this.y;
                // The quad is first centred on the origin, then scaled, then moved so its
                // lower-left corner lands at x,y. For example, at scale 3 the 55-pixel-wide ring
                // spans x to x + 165, with its centre at x + 82.5.
                Matrix m = Matrix.fromTranslation(-1 * width * 0.5, -1 * height * 0.5, 0.0);
                Matrix m2 = Matrix.fromScale(this.getScale(),this.getScale(),1.0);
                m2 = m2.multiply(m);
                m = Matrix.fromTranslation(x+width*0.5*getScale(), y+height*0.5*getScale(), 0.0);
                m = m.multiply(m2);
                context.setCurrentModelMatrix(m);
                ring.draw(context);
            }

            {
                double x = this.x;
                double y = this.y;
                // The needle is centred on its own 11 by 34 size, so the rotation turns it about
                // its middle.
                Matrix m = Matrix.fromTranslation(-1 * this.needleWidth * 0.5, -1 * this.needleHeight * 0.5, 0.0);
                Matrix m2 = Matrix.fromRotationZ(angle);
                m2 = m2.multiply(m);
                // The needle uses the ring's width and height, so after scaling its centre sits on
                // the ring's centre.
                Matrix m3 = Matrix.fromTranslation(x+width*0.5*getScale(), y+height*0.5*getScale(), 0.0);
                Matrix m4 = Matrix.fromScale(this.getScale(),this.getScale(),1.0);
                m2 = m4.multiply(m2);
                m2 = m3.multiply(m2);
                // modelMatrix is the identity, so this product leaves m2 as it is.
                m2 = m2.multiply(modelMatrix);
                context.setCurrentModelMatrix(m2);
                needle.draw(context);
            }
        }

        context.setCurrentModelMatrix(oldModelMatrix);
        context.setCurrentCameraMatrix(oldCameraMatrix);
        context.setCurrentPerspectiveMatrix(oldPerspectiveMatrix);

        return true;
    }
}
