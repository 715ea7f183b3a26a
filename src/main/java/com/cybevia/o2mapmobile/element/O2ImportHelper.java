/*
 * Builds Element trees from binary model files, either one model (O2E/O2N) or a list file naming
 * several. The two model formats share a record layout and differ only in where geometry comes
 * from: inline floats and ints for O2E, or indices into buffers returned by O2ImportNativeHelper
 * for O2N. loadElement reads four sections in order: element ids and types, texture group ids,
 * per-element records, then texture paths, creating objects first so later sections can refer to
 * them by id. Any exception is logged and the partial result returned.
 */
package com.cybevia.o2mapmobile.element;

import android.util.Log;

import com.cybevia.o2mapmobile.Configuration;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.texture.SingleTextureGroup;
import com.cybevia.o2mapmobile.texture.TextureGroup;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.InputStreamWrapper;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;
import com.cybevia.o2mapmobile.util.extent.ExtentHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class O2ImportHelper {
	
	public static List fromO2EList(String o2elistFilename)
	{
		return loadElementList(o2elistFilename, false);
	}
	
	public static List fromO2NList(String o2elistFilename)
	{
		return loadElementList(o2elistFilename, true);
	}
	
	
	private static List loadElementList(String o2elistFilename, boolean isO2N)
	{
	
		List elementList = new ArrayList();
		
		// Names in the list are resolved against the list file's directory.
		File listFile = new File(o2elistFilename);
		String rootPath = listFile.getParentFile().getAbsolutePath();
		InputStream in = null;
		
		try 
		{
			in = new FileInputStream(o2elistFilename);
			InputStreamWrapper br = new InputStreamWrapper(in);
			
			// Header
			int fileType = br.readInt();
			// The header int 3 marks a list file; the float after it is read and discarded.
			if(fileType != 3)
			{
				throw new UnsupportedOperationException("Not O2E List Type");
			}
			br.readFloat();
			
			
			String filename;
			// One model filename per line until the stream ends.
			while((filename = br.readLine()) != null)
			{
				Element element = null;
				if(isO2N)
				{
					element = fromO2N(rootPath+"/"+filename);
				}else
				{
					element = fromO2E(rootPath+"/"+filename);
				}
				// A model that fails to load contributes null, since loadElement returns null on
				// error.
				elementList.add(element);
			}
			
			
		}catch(Exception e) {
			// Models read before the failure stay in the returned list.
			Log.e(Configuration.TAG,"Exception occurs on read file");
		} finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
		
		
		
		return elementList;
	}

	public static Element fromO2E(String o2eFilename)
	{
		return loadElement(o2eFilename,false);
	}
	
	public static Element fromO2N(String o2nFilename)
	{
		return loadElement(o2nFilename,true);
	}
	
	
	private static Element loadElement(String o2eFilename, boolean isO2N)
	{
		
		
		Element element = null;
		FileInputStream in = null;
		
		try 
		{
			in = new FileInputStream(o2eFilename);
			InputStreamWrapper br = new InputStreamWrapper(in);
			
			Object[] nativeBuffer=null;
			if(isO2N)
			{
				// O2N geometry lives in a sibling file with "d" appended to the name; the returned
				// array is addressed by the buffer indices read per render info.
				nativeBuffer=O2ImportNativeHelper.getBuffers(new File(o2eFilename+"d").getAbsolutePath());
			}
			
			
			int fileType = br.readInt();
			// The header int 2 marks a single model; the version float decides whether the
			// material transparency flag is present.
			if(fileType != 2)
			{
				throw new UnsupportedOperationException("Unsupported Exported Type");
			}
			float version = br.readFloat();
			
			int rootId = br.readInt();
			int elementSize = br.readInt();
			
			
			
			// Read Element List;
			Map elementMap = new HashMap();
			// First pass only creates an Element per id so that child ids read later resolve
			// regardless of order; types 8 and 2 both become plain Elements and differ only in
			// which record branch follows, while any other type aborts the import.
			for(int i=0;i<elementSize;i++)
			{
				int id = br.readInt();
				int type = br.readInt();
				Element newEl = null;
				switch(type)
				{
					case 8:
						// Group
						newEl = new Element();
						break;
					case 2:
						// SpatialObject
						newEl = new Element();
						break;
					default:
						// Unsupported
						throw new UnsupportedOperationException("Unsupported Object Type");
				}
				ElementRef elRef = new ElementRef(newEl,type);
				elementMap.put(id,elRef);
			}
			
			
			
			// Read TextureGroups
			int textureGroupSize = br.readInt();
			Map textureGroupMap = new HashMap();
			// Groups start empty and are filled in the last section; render infos keep references
			// to these same objects, so they see the textures once set.
			for(int i=0;i<textureGroupSize;i++)
			{
				int id = br.readInt();
				int textureSize = br.readInt();
				
				SingleTextureGroup singleTextureGroup = new SingleTextureGroup();
				textureGroupMap.put(id,singleTextureGroup);
			}
			
			
			
			// Read ELement List Info
			for(int i=0;i<elementSize;i++)
			{
				// Records may come in any id order, but the fields inside each must be read in
				// exactly this sequence to stay aligned with the stream.
				int id = br.readInt();
				ElementRef elemRef = (ElementRef)elementMap.get(id);
				Element newEl = elemRef.element;
				int elemType = elemRef.index;
				boolean hidden = br.readBoolean();
				int partNum = br.readInt();
				int nameSize = br.readInt();
				if(nameSize > 0)
				{
					byte[] buffer = new byte[nameSize];
					br.readBytes(buffer, nameSize);
					try {
						// Names are stored as MS949 bytes; if decoding fails the name is set to
						// null and reading continues.
						String elementName = new String(buffer, "MS949");
						newEl.setName(elementName);	
					} catch(Exception e)
					{
						newEl.setName(null);
						Log.w(Configuration.TAG, "Unsupported Encoding");
					}
					
				}
				// Fixed record layout: pivot 3, offset 3, translation 3, rotation 4, a flag, delta
				// 3, scale 3, matrix 16, origin 3, axes 9, a flag, extent 6.
				double[] pivot = br.readDouble(3);
				double[] offset = br.readDouble(3);
				double[] translation = br.readDouble(3);
				double[] rotation = br.readDouble(4);
				boolean useDelta = br.readBoolean();
				double[] delta = br.readDouble(3);
				double[] scale = br.readDouble(3);
				double[] matrix = br.readDouble(16);
				double[] localOrigin = br.readDouble(3);
				double[] xyzAxes = br.readDouble(9);
				boolean useExtent = br.readBoolean();
				double[] extent = br.readDouble(6);
				
				SimpleGeometricTransformSupport transformSupport = newEl.getTransform();
				transformSupport.setTranslation(translation);
				transformSupport.setScale(scale);
				transformSupport.setRotationInfo(rotation, delta);
				transformSupport.setOffset(offset);
				transformSupport.setPivot(pivot);
				transformSupport.setMatrix(matrix);
				
				
				CoordinateSystem coordSys = newEl.getLocalCoordinateSystem();
				coordSys.setLocalOrientation(localOrigin, xyzAxes);
				
				ExtentHelper extentHelper = newEl.getExtentHelper();
				if(useExtent)
				{
					// The six doubles become the box; without the flag the helper's extent is left
					// untouched.
					extentHelper.setExtent(new AxisAlignedBox(extent));
				}
				
				
				if(elemType == 2)
				{
					// spatialObject
					int renderInfoSize = 0;
					Representation r = new Representation();
					r.setHidden(hidden);
					// One box grows over every render info and becomes the representation's
					// extent.
					AxisAlignedBox aab = new AxisAlignedBox();
					renderInfoSize = br.readInt();
					for(int k=0;k<renderInfoSize;k++)
					{
						Representation.RenderInfo info = r.addRenderInfo();
						int status = br.readInt();
						int drawCmd = br.readInt();
						
						
						
						
						if(isO2N)
						{
							// O2N stores each render info's bounds explicitly instead of deriving
							// them from vertices.
							float[] extents = br.readFloat(6);
							aab.update(extents[0], extents[1], extents[2], extents[3], extents[4], extents[5]);
							// vertex buffer , normal buffer, texture coordinate buffer, index buffer
							
							
							int pointsBuffer = br.readInt();
							// Each of the four ints indexes nativeBuffer; a negative value means
							// that buffer is absent.
							if(pointsBuffer>=0)
							{
								((ByteBuffer)nativeBuffer[pointsBuffer]).order(ByteOrder.nativeOrder());
								info.setVertices(((ByteBuffer)nativeBuffer[pointsBuffer]).asFloatBuffer());
							}
							int normalBuffer = br.readInt();
							if(normalBuffer>=0)
							{
								((ByteBuffer)nativeBuffer[normalBuffer]).order(ByteOrder.nativeOrder());
								info.setNormal(((ByteBuffer)nativeBuffer[normalBuffer]).asFloatBuffer());
							}
							int texCoordBuffer = br.readInt();
							if(texCoordBuffer>=0)
							{
								((ByteBuffer)nativeBuffer[texCoordBuffer]).order(ByteOrder.nativeOrder());
								info.setTexCoords(((ByteBuffer)nativeBuffer[texCoordBuffer]).asFloatBuffer());
							}
							int idxBuffer = br.readInt();
							if(idxBuffer>=0)
							{
								((ByteBuffer)nativeBuffer[idxBuffer]).order(ByteOrder.nativeOrder());
								info.setIndices(((ByteBuffer)nativeBuffer[idxBuffer]).asShortBuffer());
							}
							
							
						}else
						{
						
							// Counts are per vertex, so 100 points become 300 floats; normals
							// likewise.
							int pointsSize = br.readInt() * 3;
							FloatBuffer pointsNioBuffer = br.readFloatAsFloatBuffer(pointsSize);
							
							int normalsSize = br.readInt() * 3;
							FloatBuffer normalsNioBuffer = br.readFloatAsFloatBuffer(normalsSize);
							
							int uvsTCSize = br.readInt();
							// Texture coordinates come in pairs, so 100 UVs read 200 floats.
							int texCoordsSize = uvsTCSize * 2;
							FloatBuffer textureCoordinatesNioBuffer = br.readFloatAsFloatBuffer(texCoordsSize);
							
							aab.update(pointsNioBuffer); // Set extent
							
							
							// Convert X,Y ORIGIN POSITION
							for(int idxT=0;idxT<uvsTCSize;idxT++)
							{
								// Only V is changed, by negation: 0.25 becomes -0.25, while U
								// stays as read.
								float newValY = 0.0F - textureCoordinatesNioBuffer.get(idxT * 2 +1);
								textureCoordinatesNioBuffer.put(idxT*2+1, newValY);
							}
							
							
							int indicesSizeFromInt = br.readInt();
							// The index count is read as ints into a ShortBuffer.
							ShortBuffer indicesNioBuffer = br.readIntAsShortBuffer(indicesSizeFromInt);
							
							
							
							info.setVertices(pointsNioBuffer);
							info.setNormal(normalsNioBuffer);
							info.setTexCoords(textureCoordinatesNioBuffer);
							info.setIndices(indicesNioBuffer);

						}
						
						
						
						info.setDrawCommand(drawCmd);
						
						info.getRenderStatus().setStatus(status);
						// Imported render infos are marked to use VBOs.
						info.getRenderStatus().setUseVBO(true);
						
						boolean existMaterial = br.readBoolean();
						if(existMaterial)
						{
							
							boolean useLight = br.readBoolean();
							boolean isTransparent = false;
							// Files below version 1.1 have no transparency flag, so their
							// materials stay opaque.
							if(version >= 1.1f)
							{
								isTransparent = br.readBoolean();
							}
							// Each color is four ints in RGBA order.
							int[] ambientRGBA = br.readInt(4);
							int[] diffuseRGBA = br.readInt(4);
							int[] specularRGBA = br.readInt(4);
							int shininess = br.readInt();
							
							Material material = new Material();
							material.setUseLight(useLight);
							material.setAmbient(new Color(ambientRGBA));
							material.setDiffuse(new Color(diffuseRGBA));
							material.setSpecular(new Color(specularRGBA));
							material.setShininess(shininess);
							material.setTransparent(isTransparent);
							info.setMaterial(material);
						}

						
						boolean existTexture = br.readBoolean();
						if(existTexture)
						{
							int textureId = br.readInt();
							// At this point the group is still the empty placeholder created
							// above.
							TextureGroup textureGroup = (TextureGroup)textureGroupMap.get(textureId);
							info.setTexture(textureGroup);
						}
						
					}

					
					// Dummy Coordinate System
					CoordinateSystem localCoord = r.getCoordinateSystem();
					// Identity orientation at the origin, so the representation adds no transform
					// of its own.
					localCoord.setLocalOrientation(new Vector(), Vector.XAXIS, Vector.YAXIS, Vector.ZAXIS);
					
					
					
					r.setExtent(aab);
					
					// Uses the no-update setter, leaving the element's extent as it was.
					newEl.setRepresentationWithoutUpdate(r);
					
				}else if(elemType == 8)
				{
					// A group's children are ids of elements created in the first pass, attached
					// without extent updates.
					int childSize = br.readInt();
					for(int s=0;s<childSize;s++)
					{
						int childId = br.readInt();
						ElementRef childRef = (ElementRef)elementMap.get(childId);
						newEl.addChildWithoutUpdate(childRef.element);
					}
				}
				
			}
			
			
			
			// ReLocate Texture Path
			String textureRoot = (new File(o2eFilename)).getParentFile().getAbsolutePath();
			// The path section repeats the texture group count from the header section.
			for(int i=0;i<textureGroupSize;i++)
			{
				int id = br.readInt();
				
				SingleTextureGroup singleTextureGroup = (SingleTextureGroup)textureGroupMap.get(id);
				
				// This int is read only to stay aligned.
				br.readInt();
				int size = br.readInt();
				String texPath = null;
				if(size > 0)
				{
					byte[] buffer = new byte[size];
					br.readBytes(buffer, size);
					try {
						texPath = new String(buffer, "MS949");
					} catch(Exception e)
					{
						Log.w(Configuration.TAG, "Unsupported Encoding");
					}
					
				}
				if(texPath != null)
				{
					// Texture paths are taken relative to the model file's directory.
					singleTextureGroup.set(SingleTextureGroup.getTextureGroup(textureRoot+"/"+texPath));
				}
				
			}
			

			// Get Root Element from elementMap
			ElementRef rootRef = (ElementRef)elementMap.get(rootId);
			element = rootRef.element;
			
			br.close();
			
		}catch(Exception e) {
			Log.e(Configuration.TAG,"Exception occured during import o2e",e);
		} finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
		
		
		return element;
	}
	
	
}
