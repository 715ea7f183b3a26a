/*
 * Holds an element's meshes and draws, picks, texture-loads and frees them under the context's
 * current matrices. draw multiplies the context's model matrix by the coordinate system's matrix.
 * Each render info is then drawn at once, or, if transparent, wrapped with a copy of this moment's
 * matrices and queued on the context. All representations share one static LightingShader. GPU
 * buffers are made lazily in bufferId when the VBO bit is set, and their ids stay per render info
 * until resetContext drops them or dispose hands them to the cache that counted them. pick turns
 * each mesh's draw command into triangles and runs a ray–triangle test on them.
 */
package com.cybevia.o2mapmobile.element;

import android.opengl.GLES20;

import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.drawable.Drawable;
import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.gpu.GPUResourceCache;
import com.cybevia.o2mapmobile.light.Light;
import com.cybevia.o2mapmobile.pick.PickInfo;
import com.cybevia.o2mapmobile.pick.PickSupport;
import com.cybevia.o2mapmobile.pick.PickedObject;
import com.cybevia.o2mapmobile.texture.Texture;
import com.cybevia.o2mapmobile.texture.TextureGroup;
import com.cybevia.o2mapmobile.texture.TextureStatus;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.extent.Extent;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The drawable geometry of an element: render infos, each a mesh with its material, texture and
 * GL state, drawn with the LightingShader under the context's matrices.
 */
public class Representation {
	/**
	 * Static, so resetContext on any representation resets the shader for every one.
	 */
	private static final LightingShader shader = new LightingShader();
	/**
	 * At most five lights are passed, as uLight[0] to uLight[4]; any further enabled light is
	 * skipped.
	 */
	private static final int MAX_LIGHTS = 5;

	private final List<RenderInfo> renderInfos = new ArrayList<RenderInfo>();
	/**
	 * May be null or not initialized; the origin then stands in as the center for the alpha-sort
	 * distance.
	 */
	private Extent extent;
	private CoordinateSystem coordinateSystem = new CoordinateSystem();
	private String name;
	private boolean hidden = false;

	public RenderInfo addRenderInfo() {
		RenderInfo info = new RenderInfo();
		renderInfos.add(info);
		return info;
	}

	public RenderInfo getRenderInfo(int index) {
		return renderInfos.get(index);
	}

	public int renderInfoSize() {
		return renderInfos.size();
	}

	public Extent getExtent() {
		return extent;
	}

	public void setExtent(Extent extent) {
		this.extent = extent;
	}

	public CoordinateSystem getCoordinateSystem() {
		return coordinateSystem;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Drawn in the representation's own coordinate system under the context's model matrix. With
	 * alpha sorting on, transparent render infos are queued on the context, farthest first,
	 * with the matrices of this moment; the others are drawn at once.
	 */
	public void draw(DrawContext context) {
		if (hidden)
			return;
		// The parent is kept so it can be put back at the end, leaving the context's model matrix
		// as it was for whatever is drawn next.
		Matrix parent = context.getCurrentModelMatrix();
		Matrix model = parent.multiply(coordinateSystem.getToWorldMatrix());
		context.setCurrentModelMatrix(model);
		for (RenderInfo info : renderInfos) {
			if (context.isUseAlphaSort() && info.material != null && info.material.isTransparent()) {
				Vector center = (extent != null && extent.isInitialized() ? extent.getCenter() : new Vector());
				// Distance from the camera's position to the extent's center, taken through the
				// parent matrix; it is the key on which the context orders the queue.
				double distance = parent.transform(center).distanceTo3(context.getCurrentView().getCamera().getPosition());
				// Camera and perspective are copied now because the queued draw runs later, after
				// the whole model pass, when the context may hold other matrices.
				context.addSortedDrawable(distance, new SortedRenderInfo(info, model,
						context.getCurrentCameraMatrix(), context.getCurrentPerspectiveMatrix()));
			} else {
				info.draw(context);
			}
		}
		context.setCurrentModelMatrix(parent);
	}

	/**
	 * Only asks each non-null texture of each group to load. Render infos without a texture group
	 * are skipped.
	 */
	public void collectTextures(DrawContext context) {
		for (RenderInfo info : renderInfos) {
			if (info.texture == null)
				continue;
			for (int i = 0; i < info.texture.size(); i++) {
				Texture texture = info.texture.getTexture(i);
				if (texture != null)
					texture.loadTexture(context);
			}
		}
	}

	/**
	 * After the GL context is lost: buffer, texture and shader ids are forgotten, to be made again.
	 */
	public void resetContext() {
		shader.resetContext();
		for (RenderInfo info : renderInfos) {
			// Ids of the lost context are dropped without deleting them. The next VBO draw makes
			// fresh buffers through bufferId.
			info.bufferIds = new int[4];
			if (info.texture != null)
				info.texture.resetContext();
		}
	}

	public void dispose() {
		for (RenderInfo info : renderInfos) {
			for (int i = 0; i < info.bufferIds.length; i++) {
				// Only made ids are handed back. cache is set whenever an id is made, so it is
				// non-null whenever an id is above zero.
				if (info.bufferIds[i] > 0)
					info.cache.putBuffer(info.bufferIds[i]);
				info.bufferIds[i] = 0;
			}
			if (info.texture != null)
				info.texture.dispose();
		}
	}

	/**
	 * Intersects the picking ray with the triangles, taken to world space by the pick support's
	 * current matrix and the coordinate system, and adds the nearest hit ahead of the ray's origin.
	 */
	public void pick(PickInfo pickInfo, PickSupport pickSupport, Element element) {
		// Pick-space matrix: the pick support's current matrix times the coordinate system's, like
		// the model matrix in draw.
		Matrix matrix = pickSupport.getCurrentMatrix().multiply(coordinateSystem.getToWorldMatrix());
		Vector origin = pickInfo.getPickingRay().getOrigin();
		Vector direction = pickInfo.getPickingRay().getDirection();
		double nearest = Double.MAX_VALUE;
		Vector point = null, normal = null;
		for (RenderInfo info : renderInfos) {
			int[] triangles = info.getTriangles();
			// i + 2 < length drops a trailing incomplete triangle.
			for (int i = 0; i + 2 < triangles.length; i += 3) {
				Vector a = matrix.transform(info.getVertexVector(triangles[i]));
				Vector e1 = matrix.transform(info.getVertexVector(triangles[i + 1])).subtract3(a);
				Vector e2 = matrix.transform(info.getVertexVector(triangles[i + 2])).subtract3(a);
				Vector p = direction.cross3(e2);
				double det = e1.dot3(p);
				// A determinant near zero means the ray runs parallel to the triangle's plane.
				if (Math.abs(det) < 1e-12)
					continue;
				Vector s = origin.subtract3(a);
				double u = s.dot3(p) / det;
				Vector q = s.cross3(e1);
				double v = direction.dot3(q) / det;
				double t = e2.dot3(q) / det;
				// u and v are barycentric weights and t is the step along direction. Example:
				// origin (0,0,5), direction (0,0,-1) and triangle (0,0,0),(1,0,0),(0,1,0) give det
				// 1, u 0, v 0 and t 5, a hit at the corner. t <= 0 is behind the origin; t >=
				// nearest is farther than a hit already kept.
				if (u < 0 || v < 0 || u + v > 1 || t <= 0 || t >= nearest)
					continue;
				nearest = t;
				point = origin.add3(direction.multiply3(t));
				// The normal's side follows the triangle's winding: e1 × e2.
				normal = e1.cross3(e2).normalize3();
			}
		}
		// The distance is measured from the point, so it equals t only for a unit-length
		// direction.
		if (point != null)
			pickSupport.addPickedObject(PickedObject.fromElementPick(element, matrix, point, normal,
					point.distanceTo3(origin), null, null));
	}

	/**
	 * Reads m at row*4+col and writes at col*4+row. This transposes the layout, so a row-major
	 * array becomes the column-major order that glUniformMatrix4fv with transpose false takes.
	 */
	private static float[] toGL(Matrix matrix) {
		double[] m = matrix.toArray();
		float[] gl = new float[16];
		for (int row = 0; row < 4; row++)
			for (int col = 0; col < 4; col++)
				gl[col * 4 + row] = (float) m[row * 4 + col];
		return gl;
	}

	private static void setColor(int program, String name, Color color) {
		// The location is looked up on every call. A name the program lacks gives -1, which GL
		// ignores.
		GLES20.glUniform4f(GLES20.glGetUniformLocation(program, name), color.getR(), color.getG(), color.getB(), color.getA());
	}

	/**
	 * A transparent render info queued for drawing after the opaque ones.
	 */
	private static class SortedRenderInfo implements Drawable {
		/**
		 * Draws with the captured matrices and then restores the context's own, so drawing after
		 * it sees them unchanged. dispose does nothing because the buffers stay with the
		 * Representation.
		 */
		private final RenderInfo info;
		private final Matrix model, camera, perspective;

		SortedRenderInfo(RenderInfo info, Matrix model, Matrix camera, Matrix perspective) {
			this.info = info;
			this.model = model;
			this.camera = camera;
			this.perspective = perspective;
		}

		@Override
		public boolean draw(DrawContext context) {
			Matrix oldModel = context.getCurrentModelMatrix();
			Matrix oldCamera = context.getCurrentCameraMatrix();
			Matrix oldPerspective = context.getCurrentPerspectiveMatrix();
			context.setCurrentModelMatrix(model);
			context.setCurrentCameraMatrix(camera);
			context.setCurrentPerspectiveMatrix(perspective);
			boolean drawn = info.draw(context);
			context.setCurrentModelMatrix(oldModel);
			context.setCurrentCameraMatrix(oldCamera);
			context.setCurrentPerspectiveMatrix(oldPerspective);
			return drawn;
		}

		@Override
		public void dispose() {
		}
	}

	/**
	 * Which parts of a render info take part in drawing, as bits.
	 */
	public static class RenderStatus {
		/**
		 * Bit flags. The default is VERTEX | MATERIAL, which is 17, and setStatus replaces all
		 * bits at once.
		 */
		public static final int VERTEX = 1, NORMAL = 2, TEXCOORDS = 4, TEXTURE = 8, MATERIAL = 16, VBO = 32;

		private int status = VERTEX | MATERIAL;

		public void setStatus(int status) {
			this.status = status;
		}

		public boolean isUse(int flag) {
			return (status & flag) != 0;
		}

		private void set(int flag, boolean use) {
			// Example: from 17, set(VBO, true) gives 49, then set(MATERIAL, false) gives 33.
			status = use ? status | flag : status & ~flag;
		}

		public void setUseVertex(boolean use) {
			set(VERTEX, use);
		}

		public void setUseNormal(boolean use) {
			set(NORMAL, use);
		}

		public void setUseTexCoords(boolean use) {
			set(TEXCOORDS, use);
		}

		public void setUseTexture(boolean use) {
			set(TEXTURE, use);
		}

		public void setUseMaterial(boolean use) {
			set(MATERIAL, use);
		}

		public void setUseVBO(boolean use) {
			set(VBO, use);
		}
	}

	public static class Coords {
		public final float x, y, z;

		Coords(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	/**
	 * One mesh: vertices and normals (three floats each), texture coordinates (two floats),
	 * indices, and how to draw them.
	 */
	public static class RenderInfo {
		private FloatBuffer vertices, normals, texCoords;
		private ShortBuffer indices;
		private Material material;
		private TextureGroup texture;
		private final RenderStatus status = new RenderStatus();
		/**
		 * Used both as the GL draw mode and by getTriangles to decide what pick can hit.
		 */
		private int drawCommand = GLES20.GL_TRIANGLES;
		private boolean depthTest = true;
		private int frontFace = GLES20.GL_CCW;
		private boolean enableCull = false;
		private int lineWidth = 1;
		/** vertex, normal, texture coordinate and index buffer ids; 0 until made */
		private int[] bufferIds = new int[4];
		/**
		 * The cache that counted this info's buffer ids, kept so dispose returns them to it.
		 */
		private GPUResourceCache cache;

		public RenderStatus getStatus() {
			return status;
		}

		public RenderStatus getRenderStatus() {
			return status;
		}

		private static FloatBuffer floats(int count) {
			// Direct buffers in native order, since GL reads client-side arrays only from direct
			// buffers; four bytes per float.
			return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}

		public void createVertices(int count) {
			vertices = floats(count * 3);
		}

		public void createNormals(int count) {
			normals = floats(count * 3);
		}

		public void createTexCoords(int count) {
			texCoords = floats(count * 2);
		}

		public void createIndices(int count) {
			// Two bytes per index. Indices are drawn and picked as unsigned, so up to 65536
			// vertices can be addressed.
			indices = ByteBuffer.allocateDirect(count * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		}

		public void setVertex(int index, float x, float y, float z) {
			// Absolute puts: index counts vertices, not floats, and the buffer's position does not
			// move.
			vertices.put(index * 3, x).put(index * 3 + 1, y).put(index * 3 + 2, z);
		}

		public void setVertex(int index, Coords c) {
			setVertex(index, c.x, c.y, c.z);
		}

		public Coords getVertex(int index) {
			return new Coords(vertices.get(index * 3), vertices.get(index * 3 + 1), vertices.get(index * 3 + 2));
		}

		private Vector getVertexVector(int index) {
			Coords c = getVertex(index);
			return new Vector(c.x, c.y, c.z);
		}

		public void setNormal(int index, float x, float y, float z) {
			normals.put(index * 3, x).put(index * 3 + 1, y).put(index * 3 + 2, z);
		}

		public void setNormal(int index, Coords c) {
			setNormal(index, c.x, c.y, c.z);
		}

		public Coords getNormal(int index) {
			return new Coords(normals.get(index * 3), normals.get(index * 3 + 1), normals.get(index * 3 + 2));
		}

		public void setTexCoord(int index, float u, float v) {
			texCoords.put(index * 2, u).put(index * 2 + 1, v);
		}

		public void setIndex(int index, short value) {
			indices.put(index, value);
		}

		public short getIndex(int index) {
			return indices.get(index);
		}

		public FloatBuffer getVertices() {
			return vertices;
		}

		public void setVertices(FloatBuffer vertices) {
			this.vertices = vertices;
		}

		public FloatBuffer getNormals() {
			return normals;
		}

		public void setNormal(FloatBuffer normals) {
			this.normals = normals;
		}

		public void setTexCoords(FloatBuffer texCoords) {
			this.texCoords = texCoords;
		}

		public ShortBuffer getIndices() {
			return indices;
		}

		public void setIndices(ShortBuffer indices) {
			this.indices = indices;
		}

		public Material getMaterial() {
			return material;
		}

		public void setMaterial(Material material) {
			this.material = material;
		}

		public void setTexture(TextureGroup texture) {
			this.texture = texture;
		}

		public void setDrawCommand(int drawCommand) {
			this.drawCommand = drawCommand;
		}

		public void setDepthTest(boolean depthTest) {
			this.depthTest = depthTest;
		}

		public void setFrontFace(int frontFace) {
			this.frontFace = frontFace;
		}

		public void setEnableCull(boolean enableCull) {
			this.enableCull = enableCull;
		}

		public void setLineWidth(int lineWidth) {
			this.lineWidth = lineWidth;
		}

		private int vertexCount() {
			// Counts by capacity, so every allocated vertex is drawn, including ones never set.
			return vertices == null ? 0 : vertices.capacity() / 3;
		}

		/**
		 * Vertex numbers of the triangles that the draw command makes; none for points and lines.
		 */
		private int[] getTriangles() {
			// Index count when indices exist, otherwise one entry per vertex.
			int n = indices != null ? indices.capacity() : vertexCount();
			if (vertices == null || n < 3)
				return new int[0];
			int[] order = new int[n];
			for (int i = 0; i < n; i++)
				order[i] = indices != null ? indices.get(i) & 0xFFFF : i; // drawn as GL_UNSIGNED_SHORT
			if (drawCommand == GLES20.GL_TRIANGLES)
				return order;
			if (drawCommand != GLES20.GL_TRIANGLE_STRIP && drawCommand != GLES20.GL_TRIANGLE_FAN)
				return new int[0];
			// Example with n = 5: a strip gives (0,1,2), (1,2,3), (2,3,4), and a fan gives
			// (0,1,2), (0,2,3), (0,3,4), as vertex numbers from order.
			int[] triangles = new int[(n - 2) * 3];
			for (int i = 2; i < n; i++) {
				triangles[(i - 2) * 3] = drawCommand == GLES20.GL_TRIANGLE_FAN ? order[0] : order[i - 2];
				triangles[(i - 2) * 3 + 1] = order[i - 1];
				triangles[(i - 2) * 3 + 2] = order[i];
			}
			return triangles;
		}

		/**
		 * Binds one attribute from its buffer, through a vertex buffer object when the status asks
		 * for one; slot is the place of its id in bufferIds.
		 */
		private void bindAttribute(DrawContext context, int program, String name, int size, Buffer data, int slot) {
			int location = GLES20.glGetAttribLocation(program, name);
			// With no data, or an attribute the program lacks, the array is disabled so a pointer
			// left by an earlier draw is not read.
			if (data == null || location < 0) {
				if (location >= 0)
					GLES20.glDisableVertexAttribArray(location);
				return;
			}
			// The client pointer and glBufferData both read from the buffer's position, so it is
			// rewound first.
			data.position(0);
			GLES20.glEnableVertexAttribArray(location);
			if (status.isUse(RenderStatus.VBO)) {
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId(context, GLES20.GL_ARRAY_BUFFER, data, 4, slot));
				GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, 0);
				// Unbinding matters because while a buffer is bound, later client-array pointers
				// would be taken as offsets into it.
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			} else {
				GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, data);
			}
		}

		/**
		 * Makes and fills the buffer object on first use, and counts its id in the context's cache.
		 */
		private int bufferId(DrawContext context, int target, Buffer data, int bytesPerValue, int slot) {
			// Data is uploaded only once. Changes to a buffer after its first VBO draw do not
			// reach the GPU until resetContext or dispose clears the id.
			if (bufferIds[slot] == 0) {
				int[] ids = new int[1];
				GLES20.glGenBuffers(1, ids, 0);
				GLES20.glBindBuffer(target, ids[0]);
				// Size in bytes, for example 100 vertices × 3 floats × 4 bytes = 1200.
				GLES20.glBufferData(target, data.capacity() * bytesPerValue, data, GLES20.GL_STATIC_DRAW);
				cache = context.getCurrentGPUResourceCache();
				cache.addBuffer(ids[0]);
				bufferIds[slot] = ids[0];
			}
			return bufferIds[slot];
		}

		boolean draw(DrawContext context) {
			// Returns false without drawing; SortedRenderInfo passes this result on.
			if (vertices == null || !status.isUse(RenderStatus.VERTEX) || !shader.setupShader(context))
				return false;
			int program = shader.getProgram();
			context.setCurrentShaderProgram(program);
			Matrix model = context.getCurrentModelMatrix();
			// Perspective × camera × model, which a vertex meets from right to left.
			Matrix mvp = context.getCurrentPerspectiveMatrix().multiply(context.getCurrentCameraMatrix()).multiply(model);
			GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, toGL(mvp), 0);
			GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVMatrix"), 1, false, toGL(model), 0);
			Vector eye = context.getCurrentView().getCamera().getPosition();
			GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uEye"), (float) eye.x, (float) eye.y, (float) eye.z);

			// A default Material stands in when none is set or the MATERIAL bit is off. Its
			// transparency also decides blending further down.
			Material mat = (material != null && status.isUse(RenderStatus.MATERIAL)) ? material : new Material();
			setColor(program, "uMaterial.ambient", mat.getAmbient());
			setColor(program, "uMaterial.diffuse", mat.getDiffuse());
			setColor(program, "uMaterial.specular", mat.getSpecular());
			GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uMaterial.shininess"), mat.getShininess());
			setColor(program, "uColor", mat.getDiffuse());

			int lightNum = 0;
			if (context.isUseLighting() && mat.isUseLight() && context.getCurrentLights() != null) {
				for (Object o : context.getCurrentLights()) {
					Light light = (Light) o;
					// Disabled lights are skipped. After five, every remaining light is skipped as
					// well.
					if (!light.isUse() || lightNum == MAX_LIGHTS)
						continue;
					String prefix = "uLight[" + lightNum + "].";
					GLES20.glUniform1i(GLES20.glGetUniformLocation(program, prefix + "directional"), light.isDirectional() ? 1 : 0);
					Vector p = light.getPosition();
					GLES20.glUniform3f(GLES20.glGetUniformLocation(program, prefix + "direction"), (float) p.x, (float) p.y, (float) p.z);
					setColor(program, prefix + "ambient", light.getAmbient());
					setColor(program, prefix + "diffuse", light.getDiffuse());
					setColor(program, prefix + "specular", light.getSpecular());
					lightNum++;
				}
			}
			// Lighting is off in the shader when no light was passed, for example when the
			// context's lighting is off.
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uUseLight"), lightNum > 0 ? 1 : 0);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uLightNum"), lightNum);

			boolean textured = false;
			if (status.isUse(RenderStatus.TEXTURE) && texture != null && texture.size() > 0) {
				// Only the group's first proper texture is used.
				Texture tex = texture.getProperTexture(0);
				if (tex != null) {
					GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
					tex.loadTexture(context);
					// A texture still loading leaves the mesh untextured this frame; registration
					// happens in the frame loop, which then asks for a redraw.
					textured = tex.getStatus() == TextureStatus.TEXTURE_REGISTERED;
				}
			}
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uUseTexture"), textured ? 1 : 0);
			// The sampler reads unit 0, the unit made active above.
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);

			// GL state persists between draws, so every render info sets depth test, culling,
			// winding, line width and blending for itself.
			if (depthTest)
				GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			else
				GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			if (enableCull)
				GLES20.glEnable(GLES20.GL_CULL_FACE);
			else
				GLES20.glDisable(GLES20.GL_CULL_FACE);
			GLES20.glFrontFace(frontFace);
			GLES20.glLineWidth(lineWidth);
			if (mat.isTransparent()) {
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			} else {
				GLES20.glDisable(GLES20.GL_BLEND);
			}

			bindAttribute(context, program, "aPosition", 3, vertices, 0);
			bindAttribute(context, program, "aNormal", 3, status.isUse(RenderStatus.NORMAL) ? normals : null, 1);
			bindAttribute(context, program, "aTexCoord", 2, status.isUse(RenderStatus.TEXCOORDS) ? texCoords : null, 2);

			// Draw count is the vertex count, or the index count when indices exist.
			int count = vertexCount();
			if (indices != null) {
				count = indices.capacity();
				indices.position(0);
				if (status.isUse(RenderStatus.VBO)) {
					GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferId(context, GLES20.GL_ELEMENT_ARRAY_BUFFER, indices, 2, 3));
					GLES20.glDrawElements(drawCommand, count, GLES20.GL_UNSIGNED_SHORT, 0);
					GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
				} else {
					GLES20.glDrawElements(drawCommand, count, GLES20.GL_UNSIGNED_SHORT, indices);
				}
			} else {
				GLES20.glDrawArrays(drawCommand, 0, count);
			}
			// Statistics get the command, the vertices held and the elements drawn.
			context.getDrawStatistics().addDraw(drawCommand, vertexCount(), count);
			return true;
		}
	}
}
