/*
 * Builds renderable Element trees from several sources: textured quads for images and text,
 * billboards, imported O2 and 3DS model files, line sets, vertical walls and tessellated polygons
 * from shape data, merged batches of existing elements, and generated solids such as pyramids,
 * spheres and circles. Most builders follow the same pattern: fill one or more RenderInfo buffers
 * (vertices, indices, and optional normals and texture coordinates), attach a Material and render
 * flags, set the Representation's extent, then wrap it in an Element whose transform is cleared
 * and recalculated. Several triangle builders get their normals from computeSmoothNormals, which
 * averages face normals over shared vertices. Two static fields hold shared state: one counts
 * vertices created by the line and wall builders, the other decides whether several builders mark
 * their geometry for vertex buffer objects.
 */
package com.cybevia.o2mapmobile.element;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.cybevia.o2mapmobile.element.Representation.Coords;
import com.cybevia.o2mapmobile.element.Representation.RenderInfo;
import com.cybevia.o2mapmobile.geometry.Angle;
import com.cybevia.o2mapmobile.geometry.Quaternion;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.max.MaxFace;
import com.cybevia.o2mapmobile.max.MaxMaterial;
import com.cybevia.o2mapmobile.max.MaxMaterialMapping;
import com.cybevia.o2mapmobile.max.MaxNode;
import com.cybevia.o2mapmobile.max.MaxObject;
import com.cybevia.o2mapmobile.max.MaxReader;
import com.cybevia.o2mapmobile.shape.Points;
import com.cybevia.o2mapmobile.shape.Polygon;
import com.cybevia.o2mapmobile.shape.Polyline;
import com.cybevia.o2mapmobile.texture.SingleTextureGroup;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.TextureUtil;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;
import com.cybevia.opengl.tess.Primitive;
import com.cybevia.opengl.tess.Tessellator;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * All methods are static; the only state kept between calls is in the two public static fields
 * below.
 */
public class ElementHelper {
	
	/**
	 * Running total of vertices created by the drawMode form of fromPoints, by fromPolyline and by
	 * wallFromPolyline. Each adds float buffer capacity divided by three; nothing here resets it.
	 */
	public static int g_vertexCount = 0;
	
	/**
	 * Read at build time by the 3DS, polyline, wall, batch and polygon builders and copied into
	 * each RenderInfo's VBO flag, so changing it later doesn't affect elements already built.
	 */
	public static boolean g_bVB = false;
	
	/**
	 * Builds a width by height quad centred on the origin in the z=0 plane and facing +z, textured
	 * with the named texture; for width 4 and height 2 the corners are (±2, ±1, 0), and the extent
	 * spans x −2..2 and y −1..1 with zero depth.
	 */
	public static Element fromImage(float width, float height, String textureName){
		float hw = width/2;
		float hh = height/2;
		
		Element el = new Element();
		Representation repr = new Representation();
		
		RenderInfo ri = repr.addRenderInfo();
		
		ri.setDrawCommand(GL10.GL_TRIANGLES);
		
		// Corners go counterclockwise from the bottom left: 0 (−hw,−hh), 1 (hw,−hh), 2 (hw,hh), 3
		// (−hw,hh).
		ri.createVertices(4);
		ri.setVertex(0, -hw, -hh, 0f);
		ri.setVertex(1, hw, -hh, 0f);
		ri.setVertex(2, hw, hh, 0f);
		ri.setVertex(3, -hw, hh, 0f);
		
		ri.createNormals(4);
		ri.setNormal(0, 0f, 0f, 1f);
		ri.setNormal(1, 0f, 0f, 1f);
		ri.setNormal(2, 0f, 0f, 1f);
		ri.setNormal(3, 0f, 0f, 1f);
		
		// Two triangles, 0-1-3 and 1-2-3, both counterclockwise seen from +z, which agrees with
		// the +z normals.
		ri.createIndices(6);
		ri.setIndex(0, (short)0);
		ri.setIndex(1, (short)1);
		ri.setIndex(2, (short)3);
		ri.setIndex(3, (short)1);
		ri.setIndex(4, (short)2);
		ri.setIndex(5, (short)3);
		 
		Material mat = new Material();
		mat.setAmbient(Color.WHITE);
		mat.setDiffuse(Color.WHITE);
		mat.setSpecular(Color.BLACK);
		mat.setUseLight(true);
		mat.setTransparent(true);
		
		// u runs from 0 to 1 left to right, and v runs from 0 at the bottom edge to −1 at the top
		// edge.
		ri.createTexCoords(4);
		ri.setTexCoord(0, 0, 0);
		ri.setTexCoord(1, 1, 0);
		ri.setTexCoord(2, 1, -1);
		ri.setTexCoord(3, 0, -1);

		ri.setTexture(SingleTextureGroup.getTextureGroup(textureName));
		
		ri.setMaterial(mat);
		
		// Depth testing is turned off for this quad, and the material above is marked transparent.
		ri.setDepthTest(false);
		
		ri.getStatus().setStatus(63);
		
		repr.setHidden(false);
		
		// Zero z range, because all four corners lie in the z=0 plane.
		AxisAlignedBox aabb = new AxisAlignedBox(-hw, hw, -hh, hh, 0.0, 0.0);
		
		repr.setExtent(aabb);
		
		el.setRepresentation(repr);
		
		return el;
	}
		
	/**
	 * Measures the rendered text first and passes the first two entries of the returned array on
	 * as quad width and height.
	 */
	public static Element fromText(String text, float textSize, Typeface fontFace, Color color) {
		
		int[] sizeInfo = TextureUtil.getSizeInfoFromText(text, textSize, fontFace, color);
		
		return fromText(sizeInfo[0], sizeInfo[1], text, textSize, fontFace, color);
	}
	
	
	
	
	
	
	/**
	 * Paint-based counterpart: the Paint supplies the styling both for measuring and for the
	 * texture.
	 */
	public static Element fromText(String text, Paint paint) {
		
		int[] sizeInfo = TextureUtil.getSizeInfoFromText(text, paint);
		
		return fromText(sizeInfo[0], sizeInfo[1], text, paint);
	}
	


	

	
	/**
	 * Same quad, normals, indices and texture coordinates as fromImage; only the texture differs,
	 * being generated from the text, size, typeface and color.
	 */
	public static Element fromText(float width, float height, String text, float textSize, Typeface fontFace, Color color){
		float hw = width/2;
		float hh = height/2;
		
		Element el = new Element();
		Representation repr = new Representation();
		
		RenderInfo ri = repr.addRenderInfo();
		
		ri.setDrawCommand(GL10.GL_TRIANGLES);
		
		ri.createVertices(4);
		ri.setVertex(0, -hw, -hh, 0f);
		ri.setVertex(1, hw, -hh, 0f);
		ri.setVertex(2, hw, hh, 0f);
		ri.setVertex(3, -hw, hh, 0f);
		
		ri.createNormals(4);
		ri.setNormal(0, 0f, 0f, 1f);
		ri.setNormal(1, 0f, 0f, 1f);
		ri.setNormal(2, 0f, 0f, 1f);
		ri.setNormal(3, 0f, 0f, 1f);
		
		ri.createIndices(6);
		ri.setIndex(0, (short)0);
		ri.setIndex(1, (short)1);
		ri.setIndex(2, (short)3);
		ri.setIndex(3, (short)1);
		ri.setIndex(4, (short)2);
		ri.setIndex(5, (short)3);
		 
		Material mat = new Material();
		mat.setAmbient(Color.WHITE);
		mat.setDiffuse(Color.WHITE);
		mat.setSpecular(Color.BLACK);
		mat.setUseLight(true);
		mat.setTransparent(true);

		ri.createTexCoords(4);
		ri.setTexCoord(0, 0, 0);
		ri.setTexCoord(1, 1, 0);
		ri.setTexCoord(2, 1, -1);
		ri.setTexCoord(3, 0, -1);

		ri.setTexture(SingleTextureGroup.getTextureGroup(text, textSize, fontFace, color));
		
		ri.setMaterial(mat);
		
		ri.setDepthTest(false);
		
		ri.getStatus().setStatus(63);
		
		repr.setHidden(false);
		
		AxisAlignedBox aabb = new AxisAlignedBox(-hw, hw, -hh, hh, 0.0, 0.0);
		
		repr.setExtent(aabb);
		
		el.setRepresentation(repr);
		
		return el;
	}	
	
	
	/**
	 * Paint-based variant of the sized text quad; the texture is generated from the text and
	 * Paint.
	 */
	public static Element fromText(float width, float height, String text, Paint paint){
		float hw = width/2;
		float hh = height/2;
		
		Element el = new Element();
		Representation repr = new Representation();
		
		RenderInfo ri = repr.addRenderInfo();
		
		ri.setDrawCommand(GL10.GL_TRIANGLES);
		
		ri.createVertices(4);
		ri.setVertex(0, -hw, -hh, 0f);
		ri.setVertex(1, hw, -hh, 0f);
		ri.setVertex(2, hw, hh, 0f);
		ri.setVertex(3, -hw, hh, 0f);
		
		ri.createNormals(4);
		ri.setNormal(0, 0f, 0f, 1f);
		ri.setNormal(1, 0f, 0f, 1f);
		ri.setNormal(2, 0f, 0f, 1f);
		ri.setNormal(3, 0f, 0f, 1f);
		
		ri.createIndices(6);
		ri.setIndex(0, (short)0);
		ri.setIndex(1, (short)1);
		ri.setIndex(2, (short)3);
		ri.setIndex(3, (short)1);
		ri.setIndex(4, (short)2);
		ri.setIndex(5, (short)3);
		 
		Material mat = new Material();
		mat.setAmbient(Color.WHITE);
		mat.setDiffuse(Color.WHITE);
		mat.setSpecular(Color.BLACK);
		mat.setUseLight(true);
		mat.setTransparent(true);
		
		ri.createTexCoords(4);
		ri.setTexCoord(0, 0, 0);
		ri.setTexCoord(1, 1, 0);
		ri.setTexCoord(2, 1, -1);
		ri.setTexCoord(3, 0, -1);

		ri.setTexture(SingleTextureGroup.getTextureGroup(text, paint));
		
		ri.setMaterial(mat);
		
		ri.setDepthTest(false);
		
		ri.getStatus().setStatus(63);
		
		repr.setHidden(false);
		
		AxisAlignedBox aabb = new AxisAlignedBox(-hw, hw, -hh, hh, 0.0, 0.0);
		
		repr.setExtent(aabb);
		
		el.setRepresentation(repr);
		
		return el;
	}

	/**
	 * Screen billboard: passes the pivot and z rotation through and sets the screen flag to true.
	 */
	public static BillboardElement fromImageScreenBillboard(Vector position, float pivotX, float pivotY,
			float width, float height, float rotationZ, boolean disableDepthTest, String textureName) {
		
		BillboardElement element = BillboardElement.fromImageBillboard(position, pivotX, pivotY, width, height, true, rotationZ, disableDepthTest, textureName);
		
		return element;
	}

	
	/**
	 * World billboard: pivot and rotation are fixed at zero and the screen flag is false.
	 */
	public static BillboardElement fromImageBillboard(Vector position, float width, float height,
			boolean disableDepthTest, String textureName) {
		
		BillboardElement element = BillboardElement.fromImageBillboard(position, 0, 0, width, height, false, 0, disableDepthTest, textureName);
		
		return element;
	}
	
	
	
	/**
	 * Text version of the screen billboard, with pivot, rotation and screen flag true passed
	 * through.
	 */
	public static BillboardElement fromTextScreenBillboard(Vector position, float pivotX, float pivotY, float width, float height,
			float rotationZ, boolean disableDepthTest, String text, float textSize, Typeface fontFace, Color color) {
		
		BillboardElement element = BillboardElement.fromTextBillboard(position, pivotX, pivotY, width, height, true,
				rotationZ, disableDepthTest, text, textSize, fontFace, color);
		
		return element;
	}
	
	/**
	 * Text version of the world billboard, with zero pivot, zero rotation and screen flag false.
	 */
	public static BillboardElement fromTextBillboard(Vector position, float width, float height,
			boolean disableDepthTest, String text, float textSize, Typeface fontFace, Color color) {
		
		BillboardElement element = BillboardElement.fromTextBillboard(position, 0, 0, width, height, false,
				0, disableDepthTest, text, textSize, fontFace, color);
		
		return element;
	}	
	
	
	/**
	 * O2 loading is handed to O2ImportHelper unchanged; this method and the List forms below
	 * return whatever that helper returns.
	 */
	public static Element fromO2E(String filename) {
		
		return O2ImportHelper.fromO2E(filename);
	}
	
	public static List fromO2EList(String filename) {
		
		return O2ImportHelper.fromO2EList(filename);
	}
	
	public static Element fromO2N(String filename) {
		
		return O2ImportHelper.fromO2N(filename);
	}
	
	public static List fromO2NList(String filename) {
		
		return O2ImportHelper.fromO2NList(filename);
	}
	
	/**
	 * Reduces the 3DS result to one element: null when loading fails or yields nothing, the sole
	 * element when there is one, otherwise a new parent with each root added as a child in list
	 * order.
	 */
	public static Element from3DSWrapping(String filename) {
		
		Element el = null;
		
		List elements = from3DS(filename);
		
		if (elements == null || elements.size() == 0) {
			return el;
		} else if (elements.size() == 1) {
			el = (Element)elements.get(0);
		} else {
			
			el = new Element();
			
			for (Iterator iter = elements.iterator(); iter.hasNext();) {
				el.addChild((Element)iter.next());
			}
		}
		
		return el;
	}
	
	/**
	 * Returns null when the reader can't produce a MaxInfo; otherwise the root elements of the
	 * node hierarchy, which is null as well when the file has no node tree.
	 */
	public static List from3DS(String filename) {
		
		MaxReader.MaxInfo maxInfo = MaxReader.getMaxInfo(filename);
		if (maxInfo == null) return null;
	
		return buildFromMaxInfo(maxInfo);
	}
	
	
	/**
	 * Converts parsed 3DS data in two phases. First each object with faces becomes a
	 * Representation, with one RenderInfo per material mapping, registered by object name. Then
	 * each node becomes an Element that takes its transform from the node and the Representation
	 * whose name matches the node's object name. Children are linked once every node has an
	 * element, and only the roots of the node tree are returned.
	 */
	private static List buildFromMaxInfo(MaxReader.MaxInfo maxInfo){
		
		if (maxInfo == null) return null;
		
		Map representationMap = new HashMap();
		
		// Objects are taken in the map's iteration order; nodes later find representations by
		// name, so that order doesn't matter.
		for (Iterator iter = maxInfo.getObjects().entrySet().iterator(); iter.hasNext();) {
			
			Map.Entry mapEntry = (Map.Entry)iter.next();
			
			MaxObject maxObject = (MaxObject)mapEntry.getValue();
			
			// Objects without faces get no Representation, so nodes naming them end up with a
			// transform but no geometry.
			if (maxObject.faces.size() == 0) continue;
		
			Representation repr = new Representation();
			
			// Vertices are stored relative to this extent centre, and the coordinate system is
			// placed back at the centre after the mappings are built.
			Vector center = maxObject.extent.getCenter();
			
			for (Iterator iterMapping = maxObject.mappings.iterator(); iterMapping.hasNext();) {
				
				MaxMaterialMapping materialMapping = (MaxMaterialMapping)iterMapping.next();
					
				// face vertex indices grouped by smoothing group
				Map smoothGroupIndexMap = new HashMap();
				
				for (int i = 0; i < materialMapping.faces.size(); i++) {
					
					int index = ((Integer)materialMapping.faces.get(i)).intValue();
					
					// 0x03 is the group used when the object carries no smoothing data, so all
					// faces then land in one non-zero group and share vertices fully.
					int smoothingGroup = 0x03; 
					if (maxObject.smoothGroupInfo.size() > 0){
						// Smoothing groups are kept per face number, not per place in the mapping.
						smoothingGroup = ((Integer)maxObject.smoothGroupInfo.get(index)).intValue();
					}
					
					// Each face contributes its three original vertex indices in order, so a
					// group's list is three times its face count.
					List indices = null;
					if (smoothGroupIndexMap.containsKey(smoothingGroup)){
						indices = (List)smoothGroupIndexMap.get(smoothingGroup);
					}else{
						indices = new ArrayList();
						smoothGroupIndexMap.put(smoothingGroup, indices);
					}
					
					MaxFace face = (MaxFace)maxObject.faces.get(index);
					
					indices.add(new Integer(face.v1));
					indices.add(new Integer(face.v2));
					indices.add(new Integer(face.v3));
				}
				
				// The re-indexed geometry for this mapping; groups are appended one after another,
				// so each group's indices form a contiguous range of the final index list.
				List vertices = new ArrayList();
				List texCoords = new ArrayList();
				
				List indices = new ArrayList();
			
				// Maps each smoothing group to the number of indices it appended, so normals can
				// later be computed range by range.
				SparseIntArray extractedListSizes = new SparseIntArray();
				int lastSize = 0;
				
				// Walks the groups in the map's iteration order; each group's new vertices get
				// indices continuing from the previous group's.
				for (Iterator iterIndex = smoothGroupIndexMap.entrySet().iterator(); iterIndex.hasNext();) {
					
					Map.Entry mapEntryIndex = (Map.Entry)iterIndex.next();
					
					int smoothingGroup = ((Integer)mapEntryIndex.getKey()).intValue();
					List oldIndices = (List)mapEntryIndex.getValue();
					
					// New index per original vertex, kept only for the current group, so a vertex
					// used by two groups is copied once per group and the groups meet at a hard
					// edge.
					SparseIntArray oldToNewIndexMap = new SparseIntArray();
					
					for (Iterator iterIndices = oldIndices.iterator(); iterIndices.hasNext();) {
						
						int oldIndex = ((Integer)iterIndices.next()).intValue();
					
						// vertices are shared only inside a non-zero smoothing group
						if (smoothingGroup != 0 && oldToNewIndexMap.get(oldIndex, -1) != -1) {
							
							int newIndex = oldToNewIndexMap.get(oldIndex);
							
							indices.add(new Integer(newIndex));
							
						} else {
							
							// Example: faces (0,1,2) and (2,1,3) in group 1 give four vertices and
							// indices 0,1,2,2,1,3; the same faces in group 0 give six vertices and
							// indices 0..5, so group 0 faces are shaded flat.
							int newIndex = vertices.size(); 
							
							oldToNewIndexMap.put(oldIndex, newIndex);
							
							indices.add(new Integer(newIndex));
							
							vertices.add((Vector)maxObject.vertices.get(oldIndex));
							
							// Texture coordinates are indexed like vertices, so they are copied in
							// step with them; without texture coordinates the list stays empty.
							if (maxObject.texCoords.size() > 0) {
								texCoords.add((Vector)maxObject.texCoords.get(oldIndex));
							}
						}	
					}
					
					// Stores only this group's share: the index count now minus the count before
					// the group started.
					extractedListSizes.put(smoothingGroup, indices.size()-lastSize);
					lastSize = indices.size();
				}
						
				RenderInfo ri = repr.addRenderInfo();
	
				// Example: a vertex at (12,5,3) in an object whose extent centre is (10,5,0) is
				// stored as (2,0,3).
				ri.createVertices(vertices.size());
				for (int i = 0; i < vertices.size(); i++) {
					Vector oldVertex = (Vector)vertices.get(i);
					ri.setVertex(i, 
									(float)(oldVertex.x - center.x),
									(float)(oldVertex.y - center.y),
									(float)(oldVertex.z - center.z) );
				}
				ri.getStatus().setUseVertex(true);
				
				ri.createTexCoords(texCoords.size());
				for (int i = 0; i < texCoords.size(); i++) {
					Vector oldTexCoord = (Vector)texCoords.get(i);
					// v is negated as it is copied, flipping the texture's vertical axis.
					ri.setTexCoord(i, (float)(oldTexCoord.x), (float)-(oldTexCoord.y));
				}
				if (texCoords.size() > 0) ri.getStatus().setUseTexCoords(true);
				
				// setIndex takes shorts, so each new index is narrowed from int here.
				ri.createIndices(indices.size());
				for (int i = 0; i < indices.size(); i++) {
					ri.setIndex(i, (short)((Integer)indices.get(i)).intValue());
				}
				
				
				// Sized for all vertices and filled group by group; since groups never share
				// vertices, the calls per range write disjoint slots.
				ri.createNormals(vertices.size());
				
				lastSize = 0;
				// Iterates the same unmodified HashMap as the grouping loop, so keys come back in
				// the same order and lastSize steps through the index ranges in the order they
				// were appended.
				for (Iterator iterExtracted = smoothGroupIndexMap.keySet().iterator(); iterExtracted.hasNext();) {
					
					int extractedListSize = extractedListSizes.get(((Integer)iterExtracted.next()).intValue());
					
					computeSmoothNormals(ri.getVertices(), ri.getIndices(), lastSize, extractedListSize, ri.getNormals());
					
					lastSize += extractedListSize;
				}
				
				// A mapping whose material name isn't found falls back to the material stored
				// under Default.
				MaxMaterial mat = (MaxMaterial)maxInfo.getMaterials().get(materialMapping.materialName);
				
				if( mat == null ) {
					mat = (MaxMaterial)maxInfo.getMaterials().get("Default");
				}
				
				Material material = new Material();
				material.setAmbient(mat.ambient);
				material.setDiffuse(mat.diffuse);
				material.setSpecular(mat.specular);
				material.setUseLight(true);
				material.setShininess(mat.shineness);
				
				ri.setMaterial(material);
				
				SingleTextureGroup tex = null;
		
				// Texture file names are resolved against the directory of the loaded 3DS file.
				if (mat.textureFilename != null){
					File file = new File(maxInfo.getFilename());
					tex = SingleTextureGroup.getTextureGroup(file.getParent()+"/"+mat.textureFilename);
				}	
				
				if (tex != null){
					ri.setTexture(tex);
					ri.getStatus().setUseTexture(true);
				}
			
				ri.setDrawCommand(GL10.GL_TRIANGLES);
				ri.getStatus().setUseVBO(ElementHelper.g_bVB);
			
				
				ri.getStatus().setUseNormal(true);
				ri.getStatus().setUseMaterial(true);
				
				// A negative scale reverses the winding of transformed triangles, so clockwise is
				// declared the front face for these objects.
				if (maxObject.negativeScale){
					ri.setFrontFace(GL10.GL_CW);
				}
			}
			
			repr.setHidden(false);
			repr.setExtent(maxObject.extent);
			
			// Puts the representation's origin at the extent centre with the standard axes,
			// matching the recentred vertices.
			repr.getCoordinateSystem().setLocalOrientation(center, Vector.XAXIS, Vector.YAXIS, Vector.ZAXIS);
			
			// Only named objects can be found by nodes; unnamed ones are built but left out of the
			// map.
			if (maxObject.objectName != null) {
				repr.setName(maxObject.objectName);
				
				representationMap.put(repr.getName(), repr);
			}
		}
		
		
		// Without a node tree nothing is returned, even if objects were built above.
		if (maxInfo.getNodeTree().size() > 0) {
			
			List nodes = maxInfo.getNodes();
			
			for (Iterator iter = nodes.iterator(); iter.hasNext();) {
				
				MaxNode node = (MaxNode)iter.next();
				
				Element nodeElement = new Element();
				
				// userData links each node to its element, so the second pass can connect parents
				// and children by walking the same node objects.
				node.userData = nodeElement;
				
				SimpleGeometricTransformSupport transform = nodeElement.getTransform();
				
				transform.setTranslation(node.posX, node.posY, node.posZ);
				transform.setScale(node.scaleX, node.scaleY, node.scaleZ);
				// The rotation angle is negated before being passed on, and the pivot is applied
				// as a negative offset; calcMatrix follows all the setters so the matrix reflects
				// them.
				transform.setRotation(node.rotAxisX,
									  node.rotAxisY,
									  node.rotAxisZ,
									  -node.rotRadian );
												
				transform.setOffset(-node.pivot.x, -node.pivot.y, -node.pivot.z);  
				transform.calcMatrix();
				
				if (node.instanceName != null) {
					nodeElement.setName(node.instanceName);
				}
				// An instance of an object shows the object under its own name.
				if (node.objectName != null) {
					// Every node with this object name receives the same Representation object, so
					// a change to it shows in all of them.
					Representation r = (Representation)representationMap.get(node.objectName);
					if (r != null) {
						nodeElement.setRepresentation(r);
						if (node.instanceName == null)
							nodeElement.setName(node.objectName);
					}
				}
				
				// The node's own extent is set directly on the element's extent helper.
				nodeElement.getExtentHelper().justSetExtent(node.extent);
				
			}
			
			// Runs only after every node has its element, since a child may come later in the node
			// list than its parent.
			for (Iterator iter = nodes.iterator(); iter.hasNext();) {
				
				MaxNode node = (MaxNode)iter.next();
				
				Element element = (Element)node.userData;
				
				for(Iterator iterChild = node.children.iterator(); iterChild.hasNext();) {
					element.addChildWithoutUpdate((Element)((MaxNode)iterChild.next()).userData);
				}
			}
			
			if (maxInfo.getNodeTree().size() > 0) { 
				
				List hierarchyList = new ArrayList();
				
				for (Iterator iterNodes = maxInfo.getNodeTree().iterator(); iterNodes.hasNext();) {
					
					MaxNode node = (MaxNode)iterNodes.next();
					
					Element rootElement = (Element)node.userData;
					
					// Holds the elements of the root nodes only; the children linked above are
					// reached through their parents.
					hierarchyList.add(rootElement);
				}
				
				return hierarchyList;
			}
		}	
			
		return null;
	}
		
	/**
	 * Outlines the box as twelve separate segments: consecutive point pairs form four edges at
	 * minZ, four at maxZ and four vertical edges joining them.
	 */
	public static Element fromBoundLine(AxisAlignedBox bbox, float lineWidth, Color color,boolean disableDepthTestIfOverlapping){
				
		List points = new ArrayList();
		
		points.add( new Vector(bbox.minX, bbox.minY, bbox.minZ) );
		points.add( new Vector(bbox.maxX, bbox.minY, bbox.minZ) );
		points.add( new Vector(bbox.minX, bbox.maxY, bbox.minZ) );
		points.add( new Vector(bbox.maxX, bbox.maxY, bbox.minZ) );
		points.add( new Vector(bbox.minX, bbox.minY, bbox.minZ) );
		points.add( new Vector(bbox.minX, bbox.maxY, bbox.minZ) );
		points.add( new Vector(bbox.maxX, bbox.minY, bbox.minZ) );
		points.add( new Vector(bbox.maxX, bbox.maxY, bbox.minZ) );
		points.add( new Vector(bbox.minX, bbox.minY, bbox.maxZ) );
		points.add( new Vector(bbox.maxX, bbox.minY, bbox.maxZ) );
		points.add( new Vector(bbox.minX, bbox.maxY, bbox.maxZ) );
		points.add( new Vector(bbox.maxX, bbox.maxY, bbox.maxZ) );
		points.add( new Vector(bbox.minX, bbox.minY, bbox.maxZ) );
		points.add( new Vector(bbox.minX, bbox.maxY, bbox.maxZ) );
		points.add( new Vector(bbox.maxX, bbox.minY, bbox.maxZ) );
		points.add( new Vector(bbox.maxX, bbox.maxY, bbox.maxZ) );
		// The last four pairs are the vertical edges, from minZ to maxZ at each corner.
		points.add( new Vector(bbox.minX, bbox.minY, bbox.minZ) );
		points.add( new Vector(bbox.minX, bbox.minY, bbox.maxZ) );
		points.add( new Vector(bbox.maxX, bbox.minY, bbox.minZ) );
		points.add( new Vector(bbox.maxX, bbox.minY, bbox.maxZ) );
		points.add( new Vector(bbox.minX, bbox.maxY, bbox.minZ) );
		points.add( new Vector(bbox.minX, bbox.maxY, bbox.maxZ) );
		points.add( new Vector(bbox.maxX, bbox.maxY, bbox.minZ) );
		points.add( new Vector(bbox.maxX, bbox.maxY, bbox.maxZ) );

		
		// With no index list the indices run 0..23 and GL_LINES draws pairs (0,1), (2,3) and so
		// on; setDepthTest receives the inverse of disableDepthTestIfOverlapping.
		Element ele = fromPoints(GL10.GL_LINES, points, null, 0.0, lineWidth, color, !disableDepthTestIfOverlapping, false);
		
		return ele;
	}
	
	/**
	 * Needs at least two points; each point becomes a Vector with w=1 and the list is drawn as one
	 * line strip.
	 */
	public static Element fromPoints(Points points, double zOffset, float lineWidth, Color color, boolean overlapping,boolean useLight){
		 
		if (points.getNumPoints() < 2) return null;
		
		List vertices = new ArrayList();
		
		for (int ii = 0; ii < points.getNumPoints(); ii++ ){
			double x = points.data[ii].x;
			double y = points.data[ii].y;
			double z = points.data[ii].z;
			vertices.add(new Vector(x, y, z, 1));
		}
	
		return fromPoints(vertices, zOffset, lineWidth, color, overlapping,useLight);
	}
	
	/**
	 * Draws a single segment from pt1 to pt2 as a two-point line strip.
	 */
	public static Element fromPoints(Vector pt1, Vector pt2, double zOffset, float lineWidth, Color color, boolean overlapping,boolean useLight){
		List vertices = new ArrayList();
		vertices.add(pt1);
		vertices.add(pt2);
		
		return fromPoints(vertices, zOffset, lineWidth, color, overlapping,useLight);
		
	}
	
	/**
	 * List form: draws the vertices as one connected strip in list order, with indices generated
	 * sequentially.
	 */
	public static Element fromPoints(List vertices, double zOffset, float lineWidth, Color color, boolean overlapping,boolean useLight){
		return fromPoints(GL10.GL_LINE_STRIP, vertices, null, zOffset, lineWidth, color, overlapping, useLight);
	}
	
	/**
	 * Builds a wire frustum from an apex at position: line1 is the viewing direction, and line2
	 * and line3 are the axes it is rotated around. Each corner is line1 scaled to the near or far
	 * distance, turned by half of fov times aspect around line2 and by half of fov around line3,
	 * then moved to position.
	 */
	public static Element fromLineFrustum(
			Vector position,
			Vector line1,
			Vector line2,
			Vector line3,
			double fovAngleDegree,
			double aspectRatio,
			double from,
			double to,
			float lineWidth,
			Color color,
			boolean dt,
			boolean useLight
	){
		List lineLists = new ArrayList();
		
		// Index 0 is the apex; indices 1..4 follow at the near distance and 5..8 at the far
		// distance, in the same sign order.
		lineLists.add(position);
		
		Quaternion qr1 = Quaternion.fromAxisAngle(Angle.fromDegrees(fovAngleDegree*0.5), line3);
		Quaternion ql1 = Quaternion.fromAxisAngle(Angle.fromDegrees(fovAngleDegree*-0.5), line3);
		
		Quaternion qr2 = Quaternion.fromAxisAngle(Angle.fromDegrees(fovAngleDegree * aspectRatio*0.5), line2);
		Quaternion ql2 = Quaternion.fromAxisAngle(Angle.fromDegrees(fovAngleDegree * aspectRatio*-0.5), line2);
		
		Vector vFrom = null;
		Vector vTo = null;
		Vector v1 = null;
		
		// Corner order at each distance: (+line2,+line3), (+line2,−line3), (−line2,+line3),
		// (−line2,−line3), with the line2 rotation applied first.
		v1 = line1.multiply3(from);
		vFrom = qr2.transform(v1);
		vFrom = qr1.transform(vFrom);
		vFrom = vFrom.add3(position);
		lineLists.add(vFrom);
		
		v1 = line1.multiply3(from);
		vFrom = qr2.transform(v1);
		vFrom = ql1.transform(vFrom);
		vFrom = vFrom.add3(position);
		lineLists.add(vFrom);
				
		
		v1 = line1.multiply3(from);
		vFrom = ql2.transform(v1);
		vFrom = qr1.transform(vFrom);
		vFrom = vFrom.add3(position);
		lineLists.add(vFrom);
		
		
		v1 = line1.multiply3(from);
		vFrom = ql2.transform(v1);
		vFrom = ql1.transform(vFrom);
		vFrom = vFrom.add3(position);
		lineLists.add(vFrom);
		
		v1 = line1.multiply3(to);
		vTo = qr2.transform(v1);
		vTo = qr1.transform(vTo);
		vTo = vTo.add3(position);
		lineLists.add(vTo);
		
		v1 = line1.multiply3(to);
		vTo = qr2.transform(v1);
		vTo = ql1.transform(vTo);
		vTo = vTo.add3(position);
		lineLists.add(vTo);
				
		v1 = line1.multiply3(to);
		vTo = ql2.transform(v1);
		vTo = qr1.transform(vTo);
		vTo = vTo.add3(position);
		lineLists.add(vTo);
		
		
		v1 = line1.multiply3(to);
		vTo = ql2.transform(v1);
		vTo = ql1.transform(vTo);
		vTo = vTo.add3(position);
		lineLists.add(vTo);
		
		// Line pairs: apex to each far corner (0-5, 0-6, 0-7, 0-8), then the far rectangle 5-6,
		// 6-8, 8-7, 7-5, which goes round the corners since neighbours differ in one sign only.
		List l = new ArrayList();
		l.add(new Integer(0));
		l.add(new Integer(5));
		l.add(new Integer(0));
		l.add(new Integer(6));
		l.add(new Integer(0));
		l.add(new Integer(7));
		l.add(new Integer(0));
		l.add(new Integer(8));
		l.add(new Integer(5));
		l.add(new Integer(6));
		l.add(new Integer(6));
		l.add(new Integer(8));
		l.add(new Integer(8));
		l.add(new Integer(7));
		l.add(new Integer(7));
		l.add(new Integer(5));
		
		
		// dt becomes the depth-test flag and lighting is off.
		return ElementHelper.fromPoints(GL10.GL_LINES, lineLists, l, 0, lineWidth, color, dt, false);
		
	}
	
	/**
	 * Shared line builder for the fromPoints forms: fewer than two vertices give null. Each vertex
	 * is copied with zOffset added to z, and when no index list is given one is generated as
	 * 0..n−1. The extent is the box of the offset vertices.
	 */
	public static Element fromPoints(int drawMode, List vertices, List indices, double zOffset, float lineWidth, Color color, boolean overlapping,boolean useLight){
				
		if (vertices.size() < 2) return null;
		
		List newVertices = new ArrayList();
		
		List tempIndices = null;
		if ( indices != null ){
			tempIndices = indices;
		}else {
			tempIndices = new ArrayList();
		}
		for (int ii = 0; ii < vertices.size(); ii++ ){
			Vector orgPoint = (Vector)vertices.get(ii);
			double x = orgPoint.x;
			double y = orgPoint.y;
			double z = orgPoint.z +zOffset;			
			newVertices.add(new Vector(x, y, z, 1));
			
			// A caller's index list is used as given and isn't changed; only a generated list
			// grows here.
			if ( indices == null ){
				tempIndices.add(new Integer(ii));
			}
		}
		
		Representation repr = new Representation();
		
		RenderInfo ri = repr.addRenderInfo();
		
		AxisAlignedBox aabb = new AxisAlignedBox();
		
		ri.createVertices(newVertices.size());
		for (int i = 0; i < newVertices.size(); i++) {
			Vector v = (Vector)newVertices.get(i);
			ri.setVertex(i, (float)v.x, (float)v.y, (float)v.z);
			aabb.update(v);
		}
		ri.getStatus().setUseVertex(true);
		// capacity()/3 counts vertices, since each takes three floats.
		g_vertexCount += ri.getVertices().capacity()/3;
		
		ri.getStatus().setUseTexCoords(false);
		
		ri.createIndices(tempIndices.size());
		for (int i = 0; i < tempIndices.size(); i++) ri.setIndex(i, (short)((Integer)tempIndices.get(i)).intValue());
	
		ri.getStatus().setUseNormal(false);
		
		Material material = new Material();
		material.setAmbient(color);
		material.setDiffuse(color);
		material.setSpecular(color);
		material.setUseLight(useLight);
		material.setShininess(64);
		material.setTransparent(false);
		// Any alpha below 1 makes the material transparent; for example alpha 0.5 sets it and
		// alpha 1 leaves it opaque.
		if (color.getA() < 1){
			material.setTransparent(true);
		} 
		
		ri.setMaterial(material);
		ri.getStatus().setUseMaterial(true);
		
		ri.getStatus().setUseTexture(false);

		ri.setDrawCommand(drawMode);
		ri.getStatus().setUseVBO(false);
		
		ri.setFrontFace(GL10.GL_CCW);
		ri.setEnableCull(false);
	
		// The overlapping flag is passed straight through as the depth-test state.
		ri.setDepthTest(overlapping);
		
		// The width is truncated to an int, so 1.9 becomes 1.
		ri.setLineWidth((int)lineWidth);
		
		repr.setExtent(aabb);

		Element element = new Element();
		element.setRepresentation(repr);
		
		SimpleGeometricTransformSupport st = element.getTransform();
		// The vertices already hold final positions; the transform is cleared first and calcMatrix
		// then brings its matrix in line with that cleared state.
		st.clearTransform();
		st.calcMatrix();
		
		element.getExtentHelper().justSetExtent(aabb);
		
		return element;
	}
	
	/**
	 * Builds one child element per polyline part with at least two points, each its own line
	 * strip, under a common parent; parts with fewer points are skipped.
	 */
	public static Element fromPolyline(Polyline polyline, double zOffset, float lineWidth, Color color, boolean overlapping,boolean useLight){
		
		Element resultElement = null;
		
		if (polyline.getNumPoints() < 2) return resultElement;
		
		List newVertices = new ArrayList();
		
		List tempIndices = new ArrayList();
		
		// minZ and maxZ carry across parts, so each child's box spans the z range of all parts
		// processed so far, not only its own.
		double minZ = Double.MAX_VALUE;
		double maxZ = -Double.MAX_VALUE;
		
		for (int ii = 0; ii < polyline.getNumParts(); ii++ ){
			
			// Both lists are reused across parts and emptied first, so each part's indices start
			// again at 0.
			newVertices.clear();
			tempIndices.clear();
			
			Points part = polyline.getPart(ii); 
			
			if (part.getNumPoints() < 2) {
				continue;
			}
			
			for (int jj = 0; jj < part.getNumPoints(); jj++) {
				
				double x = part.data[jj].x;
				double y = part.data[jj].y;
				double z = part.data[jj].z + zOffset;
				
				newVertices.add(new Vector(x, y, z, 1));
				
				if (z < minZ) { minZ = z; }  
				if (z > maxZ) { maxZ = z; }  
				
				tempIndices.add(new Integer(jj));
			}
			
			Representation repr = new Representation();
			
			RenderInfo ri = repr.addRenderInfo();
			
			ri.createVertices(newVertices.size());
			for (int i = 0; i < newVertices.size(); i++) {
				Vector v = (Vector)newVertices.get(i);
				ri.setVertex(i, (float)v.x, (float)v.y, (float)v.z);
			}
			ri.getStatus().setUseVertex(true);
			g_vertexCount += ri.getVertices().capacity()/3;
			
			ri.getStatus().setUseTexCoords(false);
			
			ri.createIndices(tempIndices.size());
			for (int i = 0; i < tempIndices.size(); i++) ri.setIndex(i, (short)((Integer)tempIndices.get(i)).intValue());
		
			ri.getStatus().setUseNormal(false);
			
			Material material = new Material();
			material.setAmbient(color);
			material.setDiffuse(color);
			material.setSpecular(color);
			material.setUseLight(useLight);
			material.setShininess(64);
			material.setTransparent(false);
			if (color.getA() < 1){
				material.setTransparent(true);
			} 
			
			ri.setMaterial(material);
			ri.getStatus().setUseMaterial(true);
			
			ri.getStatus().setUseTexture(false);
	
			ri.setDrawCommand(GL10.GL_LINE_STRIP);
			ri.getStatus().setUseVBO(ElementHelper.g_bVB);
			
			ri.setFrontFace(GL10.GL_CCW);
			ri.setEnableCull(false);
		
			ri.setDepthTest(overlapping);
			
			ri.setLineWidth((int)lineWidth);
			
			// x and y come from the whole polyline's envelope rather than from this part.
			AxisAlignedBox aabb = new AxisAlignedBox();
			aabb.set(polyline.getEnvelope().minX, polyline.getEnvelope().maxX,
					 polyline.getEnvelope().minY, polyline.getEnvelope().maxY,
					 minZ, maxZ);
			repr.setExtent(aabb);
			
			Element child = new Element();
			child.setRepresentation(repr);

			SimpleGeometricTransformSupport st = child.getTransform();
			st.clearTransform();
			st.calcMatrix();
			
			child.getExtentHelper().justSetExtent(aabb);
			
			if (resultElement == null) {
				resultElement = new Element();
			}
			resultElement.addChild(child);
			// Each call replaces the parent's extent; the last one remains, and because z is
			// cumulative it covers the envelope and the z of every processed part.
			resultElement.getExtentHelper().justSetExtent(aabb);
		}
		
		SimpleGeometricTransformSupport st = resultElement.getTransform();
		st.clearTransform();
		st.calcMatrix();
		
		return resultElement;
	}
	
	
	
	/**
	 * Extrudes each polyline part into a vertical wall: every point gives a bottom vertex at its z
	 * and a top vertex at z+zOffset, and each segment between neighbouring points becomes two
	 * triangles. Parts with fewer than two points are skipped, and each wall becomes a child of a
	 * common parent.
	 */
	public static Element wallFromPolyline(Polyline polyline, double zOffset, Color ambient, Color diffuse, Color specular,boolean useLight){
		
		Element resultElement = null;
		
		if (polyline.getNumPoints() < 2) return resultElement;
		
		List newVertices = new ArrayList();
		
		List newNormals = new ArrayList();
		
		List tempIndices = new ArrayList();
		
		double minZ = Double.MAX_VALUE;
		double maxZ = -Double.MAX_VALUE;
		
		for (int ii = 0; ii < polyline.getNumParts(); ii++ ){
			
			newVertices.clear();
			newNormals.clear();
			tempIndices.clear();
			
			Points part = polyline.getPart(ii); 
			
			if (part.getNumPoints() < 2) {
				continue;
			}
			
			Vector n; 
			for (int jj = 0; jj < part.getNumPoints(); jj++) {
				
				double x = part.data[jj].x;
				double y = part.data[jj].y;
				// The bottom vertex keeps the original z; only the top one gets zOffset, and both
				// feed the z range.
				double z = part.data[jj].z;
				
				newVertices.add(new Vector(x, y, z, 1));
				
				if (z < minZ) { minZ = z; }  
				if (z > maxZ) { maxZ = z; }  
				
				z = part.data[jj].z + zOffset;
				
				newVertices.add(new Vector(x, y, z, 1));
				
				if (z < minZ) { minZ = z; }  
				if (z > maxZ) { maxZ = z; }  
				
				// Direction runs toward the next point, or from the previous point for the last
				// one; crossing it with +z gives a horizontal vector perpendicular to the segment.
				n = null;
				if (jj != part.getNumPoints()-1) {
					
					double xPt2 = part.data[jj+1].x;
					double yPt2 = part.data[jj+1].y;
					
					n = new Vector(xPt2 - x, yPt2 - y, 0.0, 0.0).normalize3();
					
				} else {
					
					
					double xPt2 = part.data[jj-1].x;
					double yPt2 = part.data[jj-1].y;
					
					n = new Vector(x - xPt2, y - yPt2, 0.0, 0.0).normalize3();
				}
				
				// Example: a segment heading along +x gives (1,0,0) × (0,0,1) = (0,−1,0).
				n = n.cross3( new Vector(0.0, 0.0, 1.0) ).normalize3();
				
				newNormals.add(n);
				newNormals.add(n);
				
				// inner points are duplicated so each wall segment gets its own four vertices
				if (jj != 0 && jj != part.getNumPoints()-1) {
					
					// Copies the pair just added, giving four vertices per segment: for three
					// points the layout is b0,t0,b1,t1,b1,t1,b2,t2.
					Vector bottom = (Vector)newVertices.get(newVertices.size()-2);
					Vector top = (Vector)newVertices.get(newVertices.size()-1);
					
					newVertices.add(new Vector(bottom));
					newVertices.add(new Vector(top));
					
					Vector nbottom = (Vector)newNormals.get(newNormals.size()-2);
					Vector ntop = (Vector)newNormals.get(newNormals.size()-1);
					
					newNormals.add(new Vector(nbottom));
					newNormals.add(new Vector(ntop));
				}
			}
			
			// Segment jj uses vertices jj*4 to jj*4+3 (bottom and top of its start, then of its
			// end) as triangles 0-1-2 and 2-1-3 of that block; three points give eight vertices
			// and twelve indices.
			for (int jj = 0; jj < part.getNumPoints()-1; jj++) {
				
				tempIndices.add(new Integer(jj*4));
				tempIndices.add(new Integer(jj*4+1));
				tempIndices.add(new Integer(jj*4+2));
				
				tempIndices.add(new Integer(jj*4+2));
				tempIndices.add(new Integer(jj*4+1));
				tempIndices.add(new Integer(jj*4+3));
			}
			
			Representation repr = new Representation();
			
			RenderInfo ri = repr.addRenderInfo();
			
			ri.createVertices(newVertices.size());
			for (int i = 0; i < newVertices.size(); i++) {
				Vector v = (Vector)newVertices.get(i);
				ri.setVertex(i, (float)v.x, (float)v.y, (float)v.z);
			}
			g_vertexCount += ri.getVertices().capacity()/3;
			ri.getStatus().setUseVertex(true);
			
			ri.getStatus().setUseTexCoords(false);
			
			ri.createIndices(tempIndices.size());
			for (int i = 0; i < tempIndices.size(); i++) ri.setIndex(i, (short)((Integer)tempIndices.get(i)).intValue());
			
			// Sized from the collected list, which has one entry per vertex; the values come from
			// computeSmoothNormals, and since segments share no vertices each segment is shaded
			// from its own two triangles only.
			ri.createNormals(newNormals.size());
			
			computeSmoothNormals(ri.getVertices(), ri.getIndices(), 0, tempIndices.size(), ri.getNormals());
			
			ri.getStatus().setUseNormal(true);
			
			Material material = new Material();
			material.setAmbient(ambient);
			material.setDiffuse(diffuse);
			material.setSpecular(specular);
			material.setUseLight(useLight);
			material.setShininess(64);
			
			ri.setMaterial(material);
			ri.getStatus().setUseMaterial(true);
			
			ri.getStatus().setUseTexture(false);

			ri.setDrawCommand(GL10.GL_TRIANGLES);
			ri.getStatus().setUseVBO(ElementHelper.g_bVB);
			
			ri.setFrontFace(GL10.GL_CCW);
			ri.setEnableCull(false);
		
			AxisAlignedBox aabb = new AxisAlignedBox();
			aabb.set(polyline.getEnvelope().minX, polyline.getEnvelope().maxX,
					 polyline.getEnvelope().minY, polyline.getEnvelope().maxY,
					 minZ, maxZ);
			repr.setExtent(aabb);
			
			Element child = new Element();
			child.setRepresentation(repr);

			SimpleGeometricTransformSupport st = child.getTransform();
			st.clearTransform();
			st.calcMatrix();
			
			child.getExtentHelper().justSetExtent(aabb);
			
			if (resultElement == null) {
				resultElement = new Element();
			}
			resultElement.addChild(child);
			resultElement.getExtentHelper().justSetExtent(aabb);
		}
		
		SimpleGeometricTransformSupport st = resultElement.getTransform();
		st.clearTransform();
		st.calcMatrix();
		
		return resultElement;
	}
	
	
	/**
	 * Lists an element and all its descendants depth-first, each parent before its children,
	 * children in their stored order.
	 */
	private static List flattenElementTree(Element element)
    {
          List list = new ArrayList();
          Element child = element;
          list.add(child);
          for (int i = 0; i < child.getChildrenSize(); i++)
          {
                List sublist = flattenElementTree(child.getChild(i));
                for (int j = 0; j < sublist.size(); j++)
                {
                    list.add(sublist.get(j));	
                }
          }
          return list;
    }
	
	/**
	 * Merges the triangle geometry of the given elements and all their descendants into a few
	 * large RenderInfos with one set of material colours. Each source RenderInfo's vertices and
	 * normals are appended and its indices shifted by the vertex count already collected. Once a
	 * batch holds 4000 or more vertices it is written out as its own RenderInfo and collection
	 * starts over. Vertex data is taken as stored in each RenderInfo; no element transform is
	 * applied here.
	 */
	public static Element fromTriangleList(List elements, Color ambient, Color diffuse, Color specular, boolean useLight){
		
		int maxvertices = 4000;
		
		Representation gmesh = new Representation();
		RenderInfo mesh = null; 
		
		List verticesInList = new ArrayList();
		List normalsInList = new ArrayList();
		List indicesInList = new ArrayList();
		
		AxisAlignedBox part = new AxisAlignedBox();
		AxisAlignedBox total = new AxisAlignedBox();
		
		for (int i = 0; i<elements.size(); i++)
		{
			Element ele = (Element)elements.get(i);
			List list = flattenElementTree(ele);
			if (list.size() == 0) continue;
			
			for (int j = 0; j<list.size(); j++)
			{
				ele = (Element)list.get(j);
				Representation repr  =  ele.getRepresentation();
				if (repr != null)
				{
					for (int k = 0; k< repr.renderInfoSize(); k++)
					{
						RenderInfo ri = repr.getRenderInfo(k);
						
						// Offset for this RenderInfo's indices: with 120 vertices already
						// collected, source index 5 becomes 125.
						short zero = (short)verticesInList.size();
						
						// Counts come from buffer capacity: one index per slot, and three floats
						// per vertex or normal.
						for (int m = 0; m < ri.getIndices().capacity(); m++)
						{
							indicesInList.add(new Short((short)(zero  + ri.getIndex(m))));
						}
						
						for (int m = 0; m < ri.getVertices().capacity()/3; m++)
						{
							Coords coord = ri.getVertex(m);
							verticesInList.add(coord);
						}
						
						// Normals are appended in the same order as vertices, so they line up when
						// each source has as many normals as vertices.
						for (int m = 0; m < ri.getNormals().capacity()/3; m++)
						{
							Coords coord = ri.getNormal(m);
							normalsInList.add(coord);
						}

						// the collected geometry goes into its own render info once it grows too large
						if (verticesInList.size() >= maxvertices)
						{
							// The size check runs only after a whole source RenderInfo is
							// appended, so a batch can go past 4000 by up to one source's vertex
							// count.
							mesh = gmesh.addRenderInfo();
							mesh.createVertices(verticesInList.size());
							mesh.createNormals(normalsInList.size());
							mesh.createIndices(indicesInList.size());
							mesh.getStatus().setUseVertex(true);
							mesh.getStatus().setUseNormal(true);
							mesh.getStatus().setUseTexCoords(false);
							for(int c1 = 0; c1 < verticesInList.size(); c1++)
							{
								Coords c = (Coords)verticesInList.get(c1);
								mesh.setVertex(c1, c);
								Vector v = new Vector(c.x, c.y, c.z, 1);
								part.update(v);
							}
							for(int c1 = 0; c1 < normalsInList.size(); c1++)
							{
								mesh.setNormal(c1, (Coords)normalsInList.get(c1));
							}
							for(int c1 = 0; c1 < indicesInList.size(); c1++)
							{
								mesh.setIndex(c1, ((Short)indicesInList.get(c1)).shortValue());
							}
							
							// Each batch gets its own Material built from the same colours with
							// shininess 64.
							Material material = new Material();
							material.setAmbient(ambient);
							material.setDiffuse(diffuse);
							material.setSpecular(specular);
							material.setUseLight(useLight);
							material.setShininess(64);
							
							mesh.setMaterial(material);
							mesh.getStatus().setUseMaterial(true);
							
							mesh.getStatus().setUseTexture(false);
							
							mesh.setDrawCommand(GL10.GL_TRIANGLES);
							mesh.getStatus().setUseVBO(ElementHelper.g_bVB);
							
							mesh.setFrontFace(GL10.GL_CCW);
							mesh.setEnableCull(false);
							
							// The representation's extent is replaced with this batch's box at
							// each flush, while total collects the union of all batches.
							gmesh.setExtent(part);
							
							total.update(part);
							// A fresh box and emptied lists start the next batch, whose indices
							// again count from 0.
							part = new AxisAlignedBox();
							
							verticesInList.clear();
							indicesInList.clear();
							normalsInList.clear();
						}
					}		
				}
			}
		}

		// Writes out what remains after the last threshold crossing; with no input geometry no
		// RenderInfo is added.
		if (verticesInList.size() != 0)
		{
			mesh = gmesh.addRenderInfo();
			mesh.createVertices(verticesInList.size());
			mesh.createNormals(normalsInList.size());
			mesh.createIndices(indicesInList.size());
			mesh.getStatus().setUseVertex(true);
			mesh.getStatus().setUseNormal(true);
			mesh.getStatus().setUseTexCoords(false);
			for(int c1 = 0; c1 < verticesInList.size(); c1++)
			{
				Coords c = (Coords)verticesInList.get(c1);
				mesh.setVertex(c1, c);
				Vector v = new Vector(c.x, c.y, c.z, 1);
				part.update(v);
			}
			for(int c1 = 0; c1 < normalsInList.size(); c1++)
			{
				mesh.setNormal(c1, (Coords)normalsInList.get(c1));
			}
			for(int c1 = 0; c1 < indicesInList.size(); c1++)
			{
				mesh.setIndex(c1, ((Short)indicesInList.get(c1)).shortValue());
			}
			
			Material material = new Material();
			material.setAmbient(ambient);
			material.setDiffuse(diffuse);
			material.setSpecular(specular);
			material.setUseLight(useLight);
			material.setShininess(64);
			
			mesh.setMaterial(material);
			mesh.getStatus().setUseMaterial(true);
			
			mesh.getStatus().setUseTexture(false);
			
			mesh.setDrawCommand(GL10.GL_TRIANGLES);
			mesh.getStatus().setUseVBO(ElementHelper.g_bVB);
			
			mesh.setFrontFace(GL10.GL_CCW);
			mesh.setEnableCull(false);
			
			gmesh.setExtent(part);
			
			total.update(part);
		}
		verticesInList.clear();
		verticesInList = null;
		indicesInList.clear();
		indicesInList = null;
		normalsInList.clear();
		normalsInList = null;
		
		Element element = new Element();
		element.setRepresentation(gmesh);
		
		SimpleGeometricTransformSupport st = element.getTransform();
		st.clearTransform();
		st.calcMatrix();
		
		// The element's extent is the union of all batches.
		element.getExtentHelper().justSetExtent(total);
		
		return element;
	}
	
	/**
	 * Like fromTriangleList, but for line-strip sources: each strip is turned into independent
	 * line pairs, so strips from different sources can share one GL_LINES batch without being
	 * joined. Only vertices and indices are collected.
	 */
	public static Element fromLineStripList(List elements, double lineWidth, Color color, boolean useLight){
		
		int maxvertices = 4000;
		
		Representation gmesh = new Representation();
		RenderInfo mesh = null; 
		
		List verticesInList = new ArrayList();
		List indicesInList = new ArrayList();
		
		AxisAlignedBox part = new AxisAlignedBox();
		AxisAlignedBox total = new AxisAlignedBox();
		
		for (int i = 0; i<elements.size(); i++)
		{
			Element ele = (Element)elements.get(i);
			List list = flattenElementTree(ele);
			if (list.size() == 0) continue;
			
			for (int j = 0; j<list.size(); j++)
			{
				ele = (Element)list.get(j);
				Representation repr  =  ele.getRepresentation();
				if (repr != null)
				{
					for (int k = 0; k< repr.renderInfoSize(); k++)
					{
						RenderInfo ri = repr.getRenderInfo(k);
						
						short zero = (short)verticesInList.size();
						
						// each strip segment becomes a separate line pair
						for (int m = 0; m < ri.getIndices().capacity() - 1; m++)
						{
							// Example: strip indices 0,1,2,3 with 10 vertices already collected
							// give pairs (10,11), (11,12), (12,13); n strip indices give n−1
							// pairs.
							indicesInList.add(new Short((short)(zero  + ri.getIndex(m))));

							indicesInList.add(new Short((short)(zero  + ri.getIndex(m+1))));
						}
						
						for (int m = 0; m < ri.getVertices().capacity()/3; m++)
						{
							Coords coord = ri.getVertex(m);
							verticesInList.add(coord);
						}
						
						// the collected geometry goes into its own render info once it grows too large
						if (verticesInList.size() >= maxvertices)
						{
							mesh = gmesh.addRenderInfo();
							mesh.createVertices(verticesInList.size());
							mesh.createIndices(indicesInList.size());
							mesh.getStatus().setUseVertex(true);

							mesh.getStatus().setUseNormal(false);
							mesh.getStatus().setUseTexCoords(false);
							// Line width is cast to int for each batch.
							mesh.setLineWidth((int)lineWidth);
							
							for(int c1 = 0; c1 < verticesInList.size(); c1++)
							{
								Coords c = (Coords)verticesInList.get(c1);
								mesh.setVertex(c1, c);
								Vector v = new Vector(c.x, c.y, c.z, 1);
								part.update(v);
							}
							
							for(int c1 = 0; c1 < indicesInList.size(); c1++)
							{
								mesh.setIndex(c1, ((Short)indicesInList.get(c1)).shortValue());
							}
							
							Material material = new Material();
							material.setAmbient(color);
							material.setDiffuse(color);
							material.setSpecular(color);
							material.setUseLight(useLight);
							material.setShininess(64);
							material.setTransparent(false);
							if (color.getA() < 1){
								material.setTransparent(true);
							} 
							
							mesh.setMaterial(material);
							mesh.getStatus().setUseMaterial(true);
							
							mesh.getStatus().setUseTexture(false);
							
							mesh.setDrawCommand(GL10.GL_LINES);
							mesh.getStatus().setUseVBO(ElementHelper.g_bVB);
							
							mesh.setFrontFace(GL10.GL_CCW);
							mesh.setEnableCull(false);
							
							gmesh.setExtent(part);
							
							total.update(part);
							part = new AxisAlignedBox();
							
							verticesInList.clear();
							indicesInList.clear();
						}
					}		
				}
			}
		}

		if (verticesInList.size() != 0)
		{
			mesh = gmesh.addRenderInfo();
			mesh.createVertices(verticesInList.size());
			mesh.createIndices(indicesInList.size());
			mesh.getStatus().setUseVertex(true);
			mesh.getStatus().setUseNormal(false);
			mesh.getStatus().setUseTexCoords(false);
			mesh.setLineWidth((int)lineWidth);
			
			for(int c1 = 0; c1 < verticesInList.size(); c1++)
			{
				Coords c = (Coords)verticesInList.get(c1);
				mesh.setVertex(c1, c);
				Vector v = new Vector(c.x, c.y, c.z, 1);
				part.update(v);
			}
			
			for(int c1 = 0; c1 < indicesInList.size(); c1++)
			{
				mesh.setIndex(c1, ((Short)indicesInList.get(c1)).shortValue());
			}
			
			Material material = new Material();
			material.setAmbient(color);
			material.setDiffuse(color);
			material.setSpecular(color);
			material.setUseLight(useLight);
			material.setShininess(64);
			material.setTransparent(false);
			if (color.getA() < 1){
				material.setTransparent(true);
			} 
			
			mesh.setMaterial(material);
			mesh.getStatus().setUseMaterial(true);
			
			mesh.getStatus().setUseTexture(false);
			
			mesh.setDrawCommand(GL10.GL_LINES);
			mesh.getStatus().setUseVBO(ElementHelper.g_bVB);
			
			mesh.setFrontFace(GL10.GL_CCW);
			mesh.setEnableCull(false);
			
			gmesh.setExtent(part);
			
			total.update(part);
		}
		
		verticesInList.clear();
		verticesInList = null;
		indicesInList.clear();
		indicesInList = null;
		
		
		Element element = new Element();
		element.setRepresentation(gmesh);
		
		SimpleGeometricTransformSupport st = element.getTransform();
		st.clearTransform();
		st.calcMatrix();
		
		element.getExtentHelper().justSetExtent(total);
		
		return element;
	}
	
	/**
	 * Tessellates the polygon's rings into primitives and returns each as a separate child under a
	 * common parent; fewer than three points give null. Closing points are left out and zOffset
	 * raises every vertex.
	 */
	public static Element planeFromPolygon(Polygon polygon, double zOffset, Color ambient, Color diffuse, Color specular, boolean useLight){
		
		Element resultElement = null;
		
		if (polygon.getNumPoints() < 3) return resultElement;
				
		double minZ = Double.MAX_VALUE;
		double maxZ = -Double.MAX_VALUE;
		
		double zfloorOffset = 0.;
		double zceilingOffset = 0.;
		
		// Buffers are sized from the point count without closing points and from the number of
		// rings.
		ByteBuffer vertex = Tessellator.allocateVertexBuffer(polygon.getNumPointsWithoutClosingPoint());
		ByteBuffer index = Tessellator.allocateIndexBuffer(polygon.getNumParts());
		FloatBuffer vertexBuffer = vertex.asFloatBuffer();
		ShortBuffer indexBuffer = index.asShortBuffer();
		
		// index buffer holds the start vertex of each ring
		short start = 0;
		for (int ii = 0; ii < polygon.getNumParts(); ii++ ) {
			
			Points part = polygon.getPart(ii);
				
			// Each part writes only its distinct points, three floats each, in ring order.
			for (int jj = 0; jj < part.getNumPointsWithoutClosingPoint(); jj++ ) {
	
				double x = part.data[jj].x;
				double y = part.data[jj].y;
				double z = part.data[jj].z + zOffset;
				minZ = Math.min(minZ, z);
				maxZ = Math.max(maxZ, z);
				
				vertexBuffer.put((float)x);	
				vertexBuffer.put((float)y);	
				vertexBuffer.put((float)z);	
			}
			
			// Example: rings of 5 and 4 distinct points give ring starts 0 and 5 and 27 floats in
			// the vertex buffer.
			indexBuffer.put(ii, start);
			start += part.getNumPointsWithoutClosingPoint();
		}
		// flip sets the float view's limit to the floats written and its position back to 0.
		vertexBuffer.flip();
		
		// Each primitive carries its own vertices, indices and GL draw mode, which are passed on
		// unchanged.
		List primitives = new Tessellator(vertex, index).buildResult().getPrimitives();
		
		for (int i = 0; i < primitives.size(); i++) {
			
			Representation repr = new Representation();
			
			RenderInfo ri = repr.addRenderInfo();
			
			ri.getStatus().setUseVertex(true);
			ri.setVertices(((Primitive)primitives.get(i)).getVertices());
			
			ri.getStatus().setUseTexCoords(false);
			
			ri.setIndices(((Primitive)primitives.get(i)).getIndices());
			
			ri.getStatus().setUseNormal(false);
			
			Material material = new Material();
			material.setAmbient(ambient);
			material.setDiffuse(diffuse);
			material.setSpecular(specular);
			material.setUseLight(useLight);
			material.setShininess(64);
			
			ri.setMaterial(material);
			ri.getStatus().setUseMaterial(true);
			
			ri.getStatus().setUseTexture(false);

			ri.setDrawCommand(((Primitive)primitives.get(i)).getMode());
			ri.getStatus().setUseVBO(ElementHelper.g_bVB);
			
			ri.setFrontFace(GL10.GL_CCW);
			ri.setEnableCull(false);
		
			// All children get the same box: the polygon envelope in x and y, and the z range of
			// every offset vertex.
			AxisAlignedBox aabb = new AxisAlignedBox();
			aabb.set(polygon.getEnvelope().minX, polygon.getEnvelope().maxX,
					 polygon.getEnvelope().minY, polygon.getEnvelope().maxY,
					 minZ + zfloorOffset, maxZ + zceilingOffset);
			repr.setExtent(aabb);
			
			Element child = new Element();
			
			child.setRepresentation(repr);

			SimpleGeometricTransformSupport st = child.getTransform();
			st.clearTransform();
			st.calcMatrix();
			
			child.getExtentHelper().justSetExtent(aabb);
			
			if (resultElement == null) {
				resultElement = new Element();
			}
			resultElement.addChild(child);
			
			resultElement.getExtentHelper().justSetExtent(aabb);
		}
		
		SimpleGeometricTransformSupport st = resultElement.getTransform();
		st.clearTransform();
		st.calcMatrix();
		
		return resultElement;
	}
	

	
	/**
	 * Builds a four-sided pyramid with its apex at the given centre and a width by depth base at
	 * centre z plus height, so a positive height puts the base above the apex.
	 */
	public static Element quadPyramidFromPoint
	(double centerX, double centerY, double centerZ,
			double width, double depth, double height,
			Color ambient, Color diffuse, Color specular, boolean useLight)
	{
		ArrayList vertices = new ArrayList();
		ArrayList indices = new ArrayList();
		
		
		// Vertex 0 is the apex; 1..4 are the base corners (−x,−y), (+x,−y), (−x,+y), (+x,+y).
		vertices.add(new Vector(0, 0, 0, 1));
		vertices.add(new Vector(-width * 0.5, -depth * 0.5, height, 1));
		vertices.add(new Vector(width * 0.5, -depth * 0.5, height, 1));
		vertices.add(new Vector(-width * 0.5, depth * 0.5, height, 1));
		vertices.add(new Vector(width * 0.5, depth * 0.5, height, 1));
		
		for( int i = 0; i < vertices.size(); ++i )
		{
			vertices.set(i, ((Vector)vertices.get( i )).add3(new Vector(centerX, centerY, centerZ, 1)));
		}
		// Four side triangles from the apex, then the base as triangles 1-2-3 and 2-4-3.
		indices.add(new Integer(0));
		indices.add(new Integer(2));
		indices.add(new Integer(1));
		
		indices.add(new Integer(0));
		indices.add(new Integer(4));
		indices.add(new Integer(2));
		
		indices.add(new Integer(0));
		indices.add(new Integer(3));
		indices.add(new Integer(4));
		
		indices.add(new Integer(0));
		indices.add(new Integer(1));
		indices.add(new Integer(3));
		
		indices.add(new Integer(1));
		indices.add(new Integer(2));
		indices.add(new Integer(3));
		
		indices.add(new Integer(2));
		indices.add(new Integer(4));
		indices.add(new Integer(3));
		
		Material material = new Material();
		material.setAmbient(ambient);
		material.setDiffuse(diffuse);
		material.setSpecular(specular);
		material.setUseLight(useLight);
		material.setShininess(64);
	
		// No normals list, so normals are averaged from the triangles; face culling is on.
		return elementFromLists(vertices, indices, null, GL10.GL_TRIANGLES, true, material);
	}
	
	/**
	 * Pipe building is handed unchanged to PipeHelper.
	 */
	public static Element fromLinePipe(Points points, double diameter, double diastepfact, int rotcount, int segstep, Material material) {
		return PipeHelper.fromLinePipe(points, diameter, diastepfact, rotcount, segstep, material);	
	}
	
	
	/**
	 * Builds a sphere of the given radius around the origin. Vertex 0 is the pole at +radius on z,
	 * then come stacks−1 rings of slices+1 vertices each (the seam vertex is repeated), and the
	 * last vertex is the pole at −radius. Normals are the normalized positions.
	 */
	public static Element fromSphere(double radius, int slices, int stacks, Material material) {
		
		
		// Angular steps in degrees: polar angle per stack and azimuth per slice; stacks 4 and
		// slices 8 give 45 and 45.
		float fStack = 180.0f/(float)stacks;
		float fSlice = 360.0f/slices;
		double fCurrentStack;
		double fCurrentSlice;
		
		ArrayList vertices = new ArrayList();
		ArrayList indices = new ArrayList();
		ArrayList normals = null;
	
		fCurrentStack = 0.0;
		
		int nStacks = 0;
		int nSlices = 0;
		int currentPoint = 0;
		// Vertices per ring, including the repeated seam vertex.
		int offset = slices+1;
		
		for (nStacks = 0; nStacks <= stacks; nStacks++) {
			fCurrentSlice = 0.0;
			
			// The first and last stacks add a single pole vertex instead of a ring.
			if ( nStacks == 0 ){
				vertices.add(new Vector(0.0, 0.0, radius));
			}else if (nStacks == stacks) {
				vertices.add(new Vector(0.0, 0.0, -radius));
			}else{
				for (nSlices = 0; nSlices <= slices; nSlices++) {
					
					// Ring vertex at polar angle fCurrentStack from +z and azimuth fCurrentSlice
					// from +x; the last slice reaches 360 degrees and repeats the first position.
					double x = radius * Math.sin(Math.toRadians(fCurrentStack)) * Math.cos(Math.toRadians(fCurrentSlice));
					double y = radius * Math.sin(Math.toRadians(fCurrentStack)) * Math.sin(Math.toRadians(fCurrentSlice));
					double z = radius * Math.cos(Math.toRadians(fCurrentStack));
						
					vertices.add(new Vector(x, y, z));
					
					
					fCurrentSlice += fSlice;
				}
			}
			
			fCurrentStack += fStack;
		}
		
		normals = new ArrayList();
		for( int i = 0; i < vertices.size(); ++i )
		{
			normals.add(((Vector)vertices.get( i )).normalize3());
		}
		// currentPoint is the first vertex of the ring the current stack's faces start from; the
		// first ring begins at index 1, right after the pole.
		currentPoint = 1;

		int top = vertices.size()-1;
		
		// Example with stacks 3 and slices 4: vertex 0 is a pole, 1..5 and 6..10 are rings, 11 is
		// the other pole. Stack 0 fans from 0 onto 1..5, stack 1 joins 1..5 to 6..10, and stack 2
		// fans from 11 onto 6..10.
		for (nStacks = 0; nStacks < stacks; nStacks++) {
			for (nSlices = 0; nSlices < slices; nSlices++) {
				if ( nStacks == 0 ){
					indices.add(new Integer(0));
					indices.add(new Integer(currentPoint+nSlices));
					indices.add(new Integer(currentPoint+nSlices+1));
					
				}else if ( nStacks == stacks-1 ){
					indices.add(new Integer(top));
					indices.add(new Integer(currentPoint+nSlices+1));
					indices.add(new Integer(currentPoint+nSlices));
				}else {
					indices.add(new Integer(currentPoint+nSlices));
					indices.add(new Integer(currentPoint+(offset)+nSlices+1));
					indices.add(new Integer(currentPoint+nSlices+1));
						
					indices.add(new Integer(currentPoint+(offset)+nSlices+1));
					indices.add(new Integer(currentPoint+nSlices));
					indices.add(new Integer(currentPoint+(offset)+nSlices));
					
				}
			}
			
			// The first stack shares its ring with the second, so currentPoint advances only after
			// stacks past the first.
			if ( nStacks != 0 ){
				currentPoint +=offset;
			}
		}
		
		// Culling is on; passing a normals list makes the builder use normalized positions as
		// normals.
		return elementFromLists(vertices, indices, normals, GL10.GL_TRIANGLES, true, material);
	}
	
	/**
	 * Wraps the circle outline representation in an element whose transform is cleared and
	 * recalculated.
	 */
	public static Element fromCircleLine(double radius, int radiusStep, float lineWidth, boolean disableDepthTest,Material material){
		
		Representation repr = fromCircleLineRepresentation(radius, radiusStep, lineWidth, disableDepthTest, material);
		
		Element result;
		result = new Element();
		result.setRepresentation(repr);
		
		SimpleGeometricTransformSupport st = result.getTransform();
		
		st.clearTransform();
		st.calcMatrix();
		
		return result;
	}
	
	/**
	 * Builds a circle outline of radiusStep points in the z=0 plane around the origin, drawn as a
	 * line strip. Point ii lies at ii/(radiusStep−1)·360 degrees, so the first and last points
	 * coincide and close the loop; radiusStep 5 gives 0, 90, 180, 270 and 360 degrees.
	 */
	public static Representation fromCircleLineRepresentation(double radius, int radiusStep, float lineWidth, boolean disableDepthTest,Material material){
		
		ArrayList vertices = new ArrayList();
		ArrayList indices = new ArrayList();
		
		vertices.add(new Vector(0,0,0,1));
		
		for (int ii = 0; ii < radiusStep; ++ii){
			double ratio = (double)ii/(double)(radiusStep-1);
			double x = Math.cos( Math.toRadians(ratio *360.0)) * radius;
			double y = Math.sin( Math.toRadians(ratio *360.0)) * radius;
			vertices.add( new Vector(x,y,0.0,1.0));
		}
		
		for (int i = 0; i < vertices.size(); i++) {
			indices.add(new Integer(i));
		}
			
		Representation repr = new Representation();
		
		RenderInfo ri  = repr.addRenderInfo();
		
		// the center point is left out of the outline
		ri.createVertices(vertices.size() - 1); 
		
		for (int i = 1; i < vertices.size(); i++) {
			Vector waypoint  = ((Vector)vertices.get(i));
			ri.setVertex(i - 1, (float)waypoint.x, (float)waypoint.y, (float)waypoint.z);
		}
		ri.getStatus().setUseVertex(true);

		ri.getStatus().setUseTexCoords(false);
		
		ri.getStatus().setUseTexture(false);
		
		ri.createIndices(indices.size());
		for (int i = 0; i <  indices.size() - 1; i++) ri.setIndex(i, (short)((Integer)indices.get(i)).intValue());

		
		if (material != null){
			ri.setMaterial(material);
			ri.getStatus().setUseMaterial(true);
		}

		ri.setLineWidth((int)lineWidth);
		
		// The disableDepthTest argument is handed straight to setDepthTest.
		ri.setDepthTest(disableDepthTest);
		
		ri.setDrawCommand(GL10.GL_LINE_STRIP);
		ri.getStatus().setUseVBO(false);
		
		ri.setFrontFace(GL10.GL_CCW);
		ri.setEnableCull(false);
				
		
		AxisAlignedBox aabb = new AxisAlignedBox();
		// The box takes in the centre as well as the rim points; the centre lies inside the rim's
		// box, so the result is the same.
		for (int i = 0; i < vertices.size(); i++) {
			Vector waypoint  = ((Vector)vertices.get(i));
			aabb.update(waypoint);
		}
		
		repr.setExtent(aabb);

		
		return repr;
	}
	
	
	/**
	 * Wraps the filled circle representation in an element whose transform is cleared and
	 * recalculated.
	 */
	public static Element fromCircle(double radius, int radiusStep, boolean disableDepthTest,Material material){
		
		Representation repr = fromCircleRepresentation(radius, radiusStep, disableDepthTest, material);
		
		Element result;
		result = new Element();
		result.setRepresentation(repr);
		
		SimpleGeometricTransformSupport st = result.getTransform();
		
		st.clearTransform();
		st.calcMatrix();
		
		return result;
	}
	
	/**
	 * Filled disk: the centre followed by the rim points, drawn as a triangle fan; because the rim
	 * starts and ends at the same angle, the fan closes.
	 */
	public static Representation fromCircleRepresentation(double radius, int radiusStep, boolean disableDepthTest,Material material){
		
		ArrayList vertices = new ArrayList();
		ArrayList indices = new ArrayList();
		
		vertices.add(new Vector(0,0,0,1));
		
		for (int ii = 0; ii < radiusStep; ++ii){
			double ratio = (double)ii/(double)(radiusStep-1);
			double x = Math.cos( Math.toRadians(ratio *360.0)) * radius;
			double y = Math.sin( Math.toRadians(ratio *360.0)) * radius;
			vertices.add( new Vector(x,y,0.0,1.0));
		}
		
		for (int i = 0; i < vertices.size(); i++) {
			indices.add(new Integer(i));
		}

		return representationFromLists(vertices, indices, null, GL10.GL_TRIANGLE_FAN, disableDepthTest, material);
	}
	
	/**
	 * Wraps representationFromLists in an element whose transform is cleared and recalculated.
	 */
	private static Element elementFromLists(ArrayList vertices, ArrayList indices, ArrayList normals, int drawCommand, boolean faceCulling, Material material)
	{
		Representation repr = representationFromLists(vertices, indices, normals, drawCommand, faceCulling, material);
		
		Element result = new Element();
		result.setRepresentation(repr);
		
		SimpleGeometricTransformSupport st = result.getTransform();
		
		st.clearTransform();
		st.calcMatrix();
		
		return result;
	}
	
	/**
	 * Copies vertices and indices into one RenderInfo marked for VBO use, and sets the extent to
	 * the box of the vertices. When normals is non-null, each normal is the normalized vertex
	 * position, which fits shapes centred on the origin; otherwise normals are averaged from the
	 * triangles.
	 */
	private static Representation representationFromLists(ArrayList vertices, ArrayList indices, ArrayList normals, int drawCommand, boolean faceCulling, Material material)
	{
		Representation repr = new Representation();
		
		RenderInfo ri = repr.addRenderInfo();
		
		ri.createVertices(vertices.size());
		for (int i = 0; i < vertices.size(); ++i) {
			Vector waypoint  = ((Vector)vertices.get(i));
			ri.setVertex(i, (float)waypoint.x, (float)waypoint.y, (float)waypoint.z);
		}
		ri.getStatus().setUseVertex(true);
		
		ri.getStatus().setUseTexCoords(false);
		
		ri.createIndices(indices.size());
		for (int i = 0; i < indices.size(); ++i) ri.setIndex(i, (short)((Integer)indices.get(i)).intValue());
		
		if (normals != null)
		{
			ri.createNormals(vertices.size());
			for (int i = 0; i < vertices.size(); i++) {
				Vector normal = ((Vector)vertices.get(i)).normalize3();
				ri.setNormal(i, (float)normal.x, (float)normal.y, (float)normal.z);
			}
		}else{
			// Smooth normals are computed over the full index range, starting at offset 0.
			ri.createNormals(vertices.size());
			computeSmoothNormals(ri.getVertices(), ri.getIndices(), 0, indices.size(), ri.getNormals());
		}
		ri.getStatus().setUseNormal(true);
		
		
		if (material != null){
			ri.setMaterial(material);
			ri.getStatus().setUseMaterial(true);
		}
		
		ri.getStatus().setUseTexture(false);
		ri.setDrawCommand(drawCommand);
		ri.getStatus().setUseVBO(true);
		
		ri.setFrontFace(GL10.GL_CCW);
		ri.setEnableCull(faceCulling);
		
		AxisAlignedBox aabb = new AxisAlignedBox();
		for (int i = 0; i < vertices.size(); i++) {
			Vector waypoint  = ((Vector)vertices.get(i));
			aabb.update(waypoint);
		}
		
		repr.setExtent(aabb);
		
		return repr;
	}
	
	// Sums the face normals of every triangle on its three vertices and writes the averaged result per vertex.
	private static void computeSmoothNormals(FloatBuffer vertexBuffer, ShortBuffer indexBuffer, int indexOffset, int numIndices, FloatBuffer normalBuffer) {
		
        SparseArray normalSetupArray = new SparseArray();
		
		int index = 0;
        // Reads numIndices/3 triangles starting at indexOffset; leftover indices that don't
        // complete a triangle are ignored.
        int numTriangles = (numIndices)/3;
        for (int i = 0; i < numTriangles; ++i) {
        	short a = indexBuffer.get(indexOffset + index++);
        	short b = indexBuffer.get(indexOffset + index++);
        	short c = indexBuffer.get(indexOffset + index++);
        	Vector A = new Vector((double)vertexBuffer.get(a*3+0), (double)vertexBuffer.get(a*3+1), (double)vertexBuffer.get(a*3+2));
        	Vector B = new Vector((double)vertexBuffer.get(b*3+0), (double)vertexBuffer.get(b*3+1), (double)vertexBuffer.get(b*3+2));
        	Vector C = new Vector((double)vertexBuffer.get(c*3+0), (double)vertexBuffer.get(c*3+1), (double)vertexBuffer.get(c*3+2));
        	// w = (C−B)×(A−B) points to the side from which A, B, C appear counterclockwise:
        	// A=(0,0,0), B=(1,0,0), C=(0,1,0) give u=(−1,0,0), v=(−1,1,0) and w=(0,0,1). w isn't
        	// normalized before it is added.
        	Vector u = A.subtract3(B);
        	Vector v = C.subtract3(B);
        	Vector w = v.cross3(u);
        	
        	// Keyed by vertex index, so a vertex used by several triangles collects each of their
        	// face normals.
        	VectorAverager va = (VectorAverager)normalSetupArray.get(a, null);
        	if (va == null) {
        		va = new VectorAverager();
        		normalSetupArray.put(a, va);
        	}
        	va.addVector(w);
        	va = (VectorAverager)normalSetupArray.get(b, null);
        	if (va == null) {
        		va = new VectorAverager();
        		normalSetupArray.put(b, va);
        	}
        	va.addVector(w);
        	va = (VectorAverager)normalSetupArray.get(c, null);
        	if (va == null) {
        		va = new VectorAverager();
        		normalSetupArray.put(c, va);
        	}
        	va.addVector(w);
        }
        
        // Only vertices referenced by the processed triangles are written, with absolute puts, so
        // other slots and the buffer position stay as they were; this lets callers fill one index
        // range at a time.
        for (int i = 0; i < normalSetupArray.size(); i++) {
        	int key = normalSetupArray.keyAt(i);
        	VectorAverager va = (VectorAverager)normalSetupArray.get(key);
        	va.average();
        	normalBuffer.put(key * 3 + 0, (float)va.sumX);
        	normalBuffer.put(key * 3 + 1, (float)va.sumY);
        	normalBuffer.put(key * 3 + 2, (float)va.sumZ);
        }
	}
	
	
}
