/*
 * Draws a screen-space overview map: a white border quad, the image as a textured quad inset by a
 * margin, and a cross marking where the camera's look-at point falls within a world-space box. The
 * constructor builds the image quad and the border quad once, in local units. draw() swaps the
 * context's matrices for a 2D orthographic setup and places each quad with its own model matrix.
 * It then rebuilds the cross every frame at the mapped look-at position, and finally restores the
 * saved matrices.
 */
package com.cybevia.o2mapmobile.screenspacemodel;

import android.opengl.GLES20;

import com.cybevia.o2mapmobile.Camera;
import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.DrawContext.ModelDrawMode;
import com.cybevia.o2mapmobile.element.Element;
import com.cybevia.o2mapmobile.element.ElementHelper;
import com.cybevia.o2mapmobile.element.Material;
import com.cybevia.o2mapmobile.element.Representation;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.texture.SingleTextureGroup;
import com.cybevia.o2mapmobile.texture.Texture;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕空间索引图
 */
public class ScreenSpaceIndexMap extends ScreenSpaceElement{
	/**
	 * Unit square (0..1 on both axes); draw() scales and moves it each frame to cover the scaled
	 * image plus the margin on every side.
	 */
	private Representation borderRepresentation;
    /**
     * Textured quad sized in image pixels, from (0,0) to (imageWidth,imageHeight).
     */
    private Representation mapRepresentation;
    /**
     * Cross built fresh in each draw() call; the previous one is disposed first, so at most one is
     * held at a time.
     */
    private Representation pointerRepresentation = null;
    /**
     * Gap in screen units between the border edge and the image, added on both sides of each axis.
     */
    private double margin = 3;
    private double imageWidth = 0;
    private double imageHeight = 0;
    /**
     * World-space box that the whole image stands for; its X/Y range maps linearly onto the image
     * rectangle.
     */
    private AxisAlignedBox bounds = null;
    private float crossLength = 20;
    private float pointerWidth = 3;
    private Color pointerColor = null;
    private Color pointerOutColor = null;//索引图不能包含当前位置的颜色
    /**
     * Opacity from 0 to 1; draw() writes it into the alpha of both quads' materials each frame.
     */
    private float transparent = 1.0f;

	/**
	 * 构造函数 确定索引图对应的图像
	 * @param imagePath 图像地址
	 * @param bounds 范围
	 */
	public ScreenSpaceIndexMap(String imagePath, AxisAlignedBox bounds){
		this.setPointerColor(Color.GREEN);
		this.setPointerOutColor(Color.RED);
		//确定纹理大小
		this.bounds = bounds;
		// A negative width or height from the size lookup falls back to 64; zero is kept as is.
		int[] info = Texture.getImageSize(imagePath);
        double w = (double)info[0];//图片宽度
        double h = (double)info[1];//图片高度
        if(w<0){
        	w = 64;
        }
        if(h<0){
        	h = 64;
        }
        List<Vector> vertices = new ArrayList<Vector>();
        List<Integer> indices = new ArrayList<Integer>();
        ScreenSpaceElement.UV[] uvs = new ScreenSpaceElement.UV[4];
        for(int i=0;i<uvs.length;i++){
        	uvs[i] = new ScreenSpaceElement.UV();
        }
        double xleft = 0;
        double ybottom = 0;
        double xright = w;
        double ytop = h;
        this.imageWidth = (int)w;
        this.imageHeight = (int)h;
        //顶点
        vertices.add(new Vector(xleft, ybottom, 1, 1));
        vertices.add(new Vector(xright, ybottom, 1, 1));
        vertices.add(new Vector(xleft, ytop, 1, 1));
        vertices.add(new Vector(xright, ytop, 1, 1));
        indices.add(new Integer(0));
        indices.add(new Integer(1));
        indices.add(new Integer(2));
        indices.add(new Integer(3));
        //纹理映射
        uvs[0].u = 0.0;
        uvs[0].v = 1.0;
        uvs[1].u = 1.0;
        uvs[1].v = 1.0;
        uvs[2].u = 0.0;
        uvs[2].v = 0.0;
        uvs[3].u = 1.0;
        uvs[3].v = 0.0;
        //Representation
        Representation representation = new Representation();
        Representation.RenderInfo info1 = representation.addRenderInfo();
        //Vertex
        {
        	int count = vertices.size();
        	info1.createVertices(count);
        	for(int i=0;i<vertices.size();i++){
        		Vector v = vertices.get(i);
        		info1.setVertex(i, (float)v.x, (float)v.y, (float)v.z);
        	}
        	info1.getStatus().setUseVertex(true);
        }
        //Texture
        {
        	info1.createTexCoords(4);
        	for(int i=0;i<uvs.length;i++){
        		info1.setTexCoord(i,(float)uvs[i].u,(float)uvs[i].v);
        	}
        	info1.setTexture(SingleTextureGroup.getTextureGroup(imagePath));
        	info1.getStatus().setUseTexCoords(true);
        	info1.getStatus().setUseTexture(true);
        }
        //Index
        {
        	int count = indices.size();
        	info1.createIndices(count);
        	for(int i=0;i<indices.size();i++){
        		info1.setIndex(i, (short)(indices.get(i).intValue()));
        	}
        }
        //Material
        {
        	Material material = new Material();
        	// transparent still holds its initial 1.0 here, so alpha starts at 255; draw()
        	// overwrites these colors with the current opacity.
        	material.setAmbient(new Color(255.0f, 255.0f, 255.0f, 255.0f*transparent));
        	material.setDiffuse(new Color(255.0f, 255.0f, 255.0f, 255.0f*transparent));
        	material.setSpecular(new Color(255, 255, 255, 255));
        	material.setUseLight(false);
        	material.setShininess(64);
        	material.setTransparent(true);
        	info1.setMaterial(material);
        	info1.getStatus().setUseMaterial(true);
        }
        //Depth
        {
        	// Depth testing is off, so the overlay is not hidden by scene geometry already drawn.
        	info1.setDepthTest(false);
        }
        //DrawCommand
        {
        	info1.setDrawCommand(GLES20.GL_TRIANGLE_STRIP);
        }
        //VBO
        {
        	info1.getStatus().setUseVBO(false);
        }
        //Others
        {
        	info1.setFrontFace(GLES20.GL_CCW);
        	// Culling is off, so the quad shows whichever way its winding ends up after the
        	// matrices.
        	info1.setEnableCull(false);
        }
        //Bounds
        AxisAlignedBox box = new AxisAlignedBox();
        {
        	for(int i=0;i<vertices.size();i++){
        		box.update(vertices.get(i));
        	}
        	representation.setExtent(box);
        }
        this.mapRepresentation = representation;
        //边框
        this.createBorder(w, h);
        // The element's size includes the margin on both sides, e.g. a 200x100 image with margin 3
        // gives 206x106.
        this.width = w + this.margin * 2;
        this.height = h + this.margin * 2;
	}
	
	/**
	 * 创建光标
	 * @param length 长度
	 * @param width  宽度
	 * @param color  颜色
	 * @param depthTest 深度测试
	 * @param isOutline 轮廓
	 */
	private Representation createCross(float length, float width, Color color, boolean depthTest, boolean isOutline){
		// Two segments crossing at the origin, each crossLength long, e.g. length 20 spans -10..10
		// on both axes; draw() moves them with the model matrix.
		float half = length * 0.5f;
        List<Vector> vertices = new ArrayList<Vector>();
        vertices.add(new Vector(-half, 0.0, 0.0));
        vertices.add(new Vector(half, 0.0, 0.0));
        vertices.add(new Vector(0.0, -half, 0.0));
        vertices.add(new Vector(0.0, half, 0.0));
        Element element = ElementHelper.fromPoints(1, 
        		vertices, null, 0.0, width, color, depthTest, false);
        Representation representation = element.getRepresentation();
        // The representation is detached from the temporary element and returned; the caller owns
        // it and disposes it in dispose() or on the next frame.
        element.setRepresentation(null);
        element = null;
        return representation;
	}

	public float getCrossLength() {
		return crossLength;
	}

	public Color getPointerColor() {
		return pointerColor;
	}
	
	public void setPointerColor(Color color) {
		this.pointerColor = color;
	}

	public void setCrossLength(float crossLength) {
		this.crossLength = crossLength;
	}

	public Color getPointerOutColor() {
		return pointerOutColor;
	}

	public void setPointerOutColor(Color pointerOutColor) {
		this.pointerOutColor = pointerOutColor;
	}

	public float getPointerWidth() {
		return pointerWidth;
	}

	public void setPointerWidth(float pointerWidth) {
		this.pointerWidth = pointerWidth;
	}

	public float getTransparent() {
		return transparent;
	}

	/**
	 * Clamps to [0,1], e.g. 1.5 becomes 1.0 and -0.2 becomes 0.
	 */
	public void setTransparent(float transparent) {
		this.transparent = transparent;
		if(this.transparent<0.0f){
			this.transparent = 0f;
		}
		if(this.transparent>1.0){
			this.transparent = 1.0f;
		}
	}

	private void createBorder(double imageWidth, double imageHeight){
		List<Vector> vertices = new ArrayList<Vector>();
        List<Integer> indices = new ArrayList<Integer>();
        double xleft = 0;
        double ybottom = 0;
        double xright = 1;
        double ytop = 1;
        // Unit square in the same strip order as the image quad, with no texture and a plain white
        // material.
        vertices.add(new Vector(xleft, ybottom, 1, 1));
        vertices.add(new Vector(xright, ybottom, 1, 1));
        vertices.add(new Vector(xleft, ytop, 1, 1));
        vertices.add(new Vector(xright, ytop, 1, 1));
        indices.add(new Integer(0));
        indices.add(new Integer(1));
        indices.add(new Integer(2));
        indices.add(new Integer(3));
        Representation representation = new Representation();
        Representation.RenderInfo info1 = representation.addRenderInfo();
        //Vertex
        {
        	int count = vertices.size();
        	info1.createVertices(count);
        	for(int i=0;i<vertices.size();i++){
        		Vector v = vertices.get(i);
        		info1.setVertex(i, (float)v.x, (float)v.y, (float)v.z);
        	}
        	info1.getStatus().setUseVertex(true);
        }
        //Texture
        {
        	info1.getStatus().setUseTexCoords(false);
        	info1.getStatus().setUseTexture(false);
        }
        //Index
        {
        	int count = indices.size();
        	info1.createIndices(count);
        	for(int i=0;i<indices.size();i++){
        		info1.setIndex(i, (short)(indices.get(i).intValue()));
        	}
        }
        //Material
        {
        	Material material = new Material();
        	material.setAmbient(new Color(255.0f, 255.0f, 255.0f, this.transparent*255.0f));
        	material.setDiffuse(new Color(255.0f, 255.0f, 255.0f, this.transparent*255.0f));
        	material.setSpecular(new Color(0, 0, 0, 0));
        	material.setUseLight(false);
        	material.setShininess(64);
        	material.setTransparent(true);
        	info1.setMaterial(material);
        	info1.getStatus().setUseMaterial(true);
        }
        //Depth
        {
        	info1.setDepthTest(false);
        }
        //DrawCommand
        {
        	info1.setDrawCommand(GLES20.GL_TRIANGLE_STRIP);
        }
        //VBO
        {
        	info1.getStatus().setUseVBO(false);
        }
        //Others
        {
        	info1.setFrontFace(GLES20.GL_CCW);
        	info1.setEnableCull(false);
        }
        //Bounds
        AxisAlignedBox box = new AxisAlignedBox();
        {
        	for(int i=0;i<vertices.size();i++){
        		box.update(vertices.get(i));
        	}
        	representation.setExtent(box);
        }
        this.borderRepresentation = representation;
	}
	
	@Override
	public void dispose() {
		if(this.mapRepresentation!=null){
			this.mapRepresentation.dispose();
		}
		if(this.borderRepresentation!=null){
			this.borderRepresentation.dispose();
		}
		if(this.pointerRepresentation!=null){
			this.pointerRepresentation.dispose();
		}
	}

	@Override
	public double getScaleX(){
		// Scaled image width plus the margin on both sides, e.g. image 200, scale 0.5, margin 3
		// gives 106.
		return this.getScale() * this.imageWidth + this.margin * 2;
	}
	
	@Override
	public double getScaleY(){
		return this.getScale() * this.imageHeight + this.margin * 2;
	}

	@Override
	public boolean draw(DrawContext context) {
		// Context-reset and texture-collection passes return before the hidden check, so hidden
		// overlays still keep their GL resources and textures current.
		if(context.getModelDrawMode()==ModelDrawMode.UPDATE_CONTEXT){
			if(this.mapRepresentation!=null){
				this.mapRepresentation.resetContext();
			}
			if(this.borderRepresentation!=null){
				this.borderRepresentation.resetContext();
			}
			if(this.pointerRepresentation!=null){
				this.pointerRepresentation.resetContext();
			}
			return true;
		}else if(context.getModelDrawMode()==ModelDrawMode.COLLECT_TEXTURE){
			if(this.mapRepresentation!=null){
				this.mapRepresentation.collectTextures(context);
			}
			if(this.borderRepresentation!=null){
				this.borderRepresentation.collectTextures(context);
			}
			if(this.pointerRepresentation!=null){
				this.pointerRepresentation.collectTextures(context);
			}
			return true;
		}
		if(this.isHidden()){
			return false;
		}
		super.draw(context);
		// The caller's matrices are saved here and restored at the end, so later drawables see
		// them unchanged.
		Matrix model = context.getCurrentModelMatrix();
		Matrix view = context.getCurrentCameraMatrix();
		Matrix perspective = context.getCurrentPerspectiveMatrix();
		Matrix cview = Matrix.IDENTITY;
		// 2D orthographic projection over the viewport, shifted by minus half its width and
		// height; this.x and this.y give the overlay's lower-left corner in that space.
		Matrix orthographic = Matrix.IDENTITY.fromOrthographic2D(context.getCurrentView().getViewportWidth(), context.getCurrentView().getViewportHeight());
		orthographic = orthographic.multiply(Matrix.fromTranslation(-(context.getCurrentView().getViewportWidth()*0.5),
				-(context.getCurrentView().getViewportHeight()*0.5),0.0));
        context.setCurrentModelMatrix(Matrix.IDENTITY);
        context.setCurrentCameraMatrix(cview);
        context.setCurrentPerspectiveMatrix(orthographic);
		//边框
		{
			if(this.borderRepresentation!=null){
				Material stringMaterial = this.borderRepresentation.getRenderInfo(0).getMaterial();
        		stringMaterial.setDiffuse(new Color(255, 255, 255, (int)(255.0f*this.transparent)));
        		stringMaterial.setAmbient(new Color(255, 255, 255, (int)(255.0f*this.transparent)));
        		double xleft = this.x;
        		double ybottom = this.y;
        		// Moves the unit square's center to the origin so that scaling stays symmetric
        		// before the final translation.
        		Matrix normal = Matrix.fromTranslation(-0.5, -0.5, 0);
        		double w = this.imageWidth * this.getScale() + this.margin * 2;
        		double h = this.imageHeight * this.getScale() + this.margin * 2;
        		Matrix scale = Matrix.fromScale(w, h, 1);
        		scale = scale.multiply(normal);
        		// Puts the square's center at (x+w/2, y+h/2), so it spans x..x+w, e.g. x=10 and
        		// w=106 give 10..116.
        		Matrix translation = Matrix.fromTranslation(xleft+w*0.5, ybottom+h*0.5, 0);
        		Matrix m1 = translation.multiply(scale);
        		context.setCurrentModelMatrix(m1);
        		this.borderRepresentation.draw(context);
			}
		}
		//绘制图片
		double w = this.imageWidth * this.getScale();
		double h = this.imageHeight * this.getScale();
		{
			if(this.mapRepresentation!=null){
				Material stringMaterial = this.mapRepresentation.getRenderInfo(0).getMaterial();
        		stringMaterial.setDiffuse(new Color(255, 255, 255, (int)(255.0f*this.transparent)));
        		stringMaterial.setAmbient(new Color(255, 255, 255, (int)(255.0f*this.transparent)));
        		double xleft = this.x + this.margin;
        		double ybottom = this.y + this.margin;
        		// Centers the image quad on the origin in image pixels, then scales it and moves
        		// its center to the middle of the area inset by the margin.
        		Matrix normal = Matrix.fromTranslation(-this.imageWidth*0.5, -this.imageHeight*0.5, 0);
        		Matrix scale = Matrix.fromScale(this.getScale(), this.getScale(), 1);
        		scale = scale.multiply(normal);
        		Matrix translation = Matrix.fromTranslation(xleft+w*0.5, ybottom+h*0.5, 0);
        		Matrix m1 = translation.multiply(scale);
        		context.setCurrentModelMatrix(m1);
        		this.mapRepresentation.draw(context);
			}
		}
		//绘制光标
		{
			if(this.pointerRepresentation!=null){
				// The cross is rebuilt every frame so its color can follow the in/out test; the
				// old one is freed first.
				this.pointerRepresentation.dispose();
			}
			this.pointerRepresentation = null;
			Camera camera = context.getCurrentView().getCamera();
			Vector lookAt = camera.getLookAtPosition();
			// World-to-screen factors, e.g. bounds X 0..1000 with w=100 give 0.1, so look-at X 250
			// lands at x+margin+25.
			double scaleX = w/(this.bounds.maxX-this.bounds.minX);
			double scaleY = h/(this.bounds.maxY-this.bounds.minY);
			Vector pos = new Vector(lookAt.x-this.bounds.minX, lookAt.y-this.bounds.minY, lookAt.z-this.bounds.maxZ)
					.multiply3(new Vector(scaleX, scaleY, scaleX)).add3(this.x+this.margin, this.y+this.margin, 0);
			// Test limits are the outer border edges (x..x+2*margin+w), not the image edges.
			double xmax = this.x + this.margin * 2 + w;
			double ymax = this.y + this.margin * 2 + h;
			boolean outScreen = false;
			double x1 = pos.x;
			double y1 = pos.y;
			// Each axis is clamped on its own; any clamp marks the point as outside, so the cross
			// sits on the border edge in the out color.
			if(pos.x<this.x){
				outScreen = true;
				x1 = this.x;
			}
			if(pos.x>xmax){
				outScreen = true;
				x1 = xmax;
			}
			if(pos.y<this.y){
				outScreen = true;
				y1 = this.y;
			}
			if(pos.y>ymax){
				outScreen = true;
				y1 = ymax;
			}
			Color crossColor = null;
			if(outScreen){
				crossColor = this.getPointerOutColor();
			}else{
				crossColor = this.getPointerColor();
			}
			// Only the clamped x and y are used; the computed z is dropped.
			Matrix translation = Matrix.fromTranslation(x1, y1, 0);
    		context.setCurrentModelMatrix(translation);
    		this.pointerRepresentation = this.createCross(this.crossLength, this.pointerWidth, crossColor, false, false);
    		this.pointerRepresentation.draw(context);
		}
		// Restores the matrices saved before this overlay changed them.
		context.setCurrentModelMatrix(model);
		context.setCurrentCameraMatrix(view);
		context.setCurrentPerspectiveMatrix(perspective);
		return true;
	}
	
}
