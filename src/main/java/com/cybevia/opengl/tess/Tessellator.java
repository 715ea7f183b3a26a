package com.cybevia.opengl.tess;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.microedition.khronos.opengles.GL10;

/**
 * Wrapper around the native tess-jni tessellation library.
 */
public class Tessellator {
	/**
	 * The native library loads when the class initializes. If it is missing, the first use fails
	 * with UnsatisfiedLinkError.
	 */
	static 
	{
	    System.loadLibrary("tess-jni");
	}
	
	/**
	 * Input vertices (x, y, z floats) and indices, both direct buffers in
	 * native byte order.
	 */
	private ByteBuffer vertices;
	private ByteBuffer indices;
    // When set, triangle fans and strips are converted into triangle lists
    private boolean initialized = true;
	
	/**
	 * Utility methods for allocating direct vertex and index buffers.
	 */
	public static ByteBuffer allocateVertexBuffer(int count) {
		// Each vertex is 3 floats of 4 bytes. For example, a count of 10 gives 120 bytes.
		return ByteBuffer.allocateDirect(count*3*4).order(ByteOrder.nativeOrder());
	}
	
	public static ByteBuffer allocateIndexBuffer(int count) {
		// Each index is one 2-byte short.
		return ByteBuffer.allocateDirect(count*2).order(ByteOrder.nativeOrder());
	}
	
	public Tessellator(ByteBuffer vertices, ByteBuffer indices) {
		this.vertices = vertices;
		this.indices = indices;
	}
	
	/**
	 * Returns null for buffers that are null, not direct, or not in native order. The native code
	 * reads their memory directly.
	 */
	public TessResult buildResult() {
		if (vertices == null || indices == null) return null;
		if (!vertices.isDirect() || !indices.isDirect()) return null;
		if (vertices.order() != ByteOrder.nativeOrder() || indices.order() != ByteOrder.nativeOrder()) return null;
		ByteBuffer tessSerializedResult = tessellate(vertices, indices);
		TessResult result = null;
		if (tessSerializedResult != null) {
			// The native side writes in native byte order, but a ByteBuffer defaults to big-endian.
			tessSerializedResult.order(ByteOrder.nativeOrder());
			
			// STEP 1
			// Read out extra vertices
            SparseArray extraVertices = new SparseArray();
			
			// Create the result
			int vertexCount = tessSerializedResult.getInt();
			result = new TessResult(vertexCount);
			
			// read out the extra vertices
			int numExtraVertices = tessSerializedResult.getInt();
			if (numExtraVertices > 0) {
				for (int c=0; c<numExtraVertices; c++) {
					float x = tessSerializedResult.getFloat();
					float y = tessSerializedResult.getFloat();
					float z = tessSerializedResult.getFloat();
					extraVertices.put(c, new Vertex(x,y,z));
				}
			}
			
			// STEP 2
			// Now retrieve the primitives
			int numPrimitives = tessSerializedResult.getInt();
			int mode;
            FloatBuffer vbuf = vertices.asFloatBuffer();
            // Uses capacity, not limit, at 12 bytes per vertex. For example, a capacity of 120
            // gives 10 vertices, and index 12 then means extra vertex 2.
            int vcount = vertices.capacity()/4/3;
			for (int c=0; c<numPrimitives; c++) {
				
				mode = tessSerializedResult.getInt();
				
				int numIndices = tessSerializedResult.getInt();
				
				// For each primitive set up a list of vertices.
				// Some of these vertices will need to be extra vertices,
				// which are read out of the extra vertex list.
				List vlist = new ArrayList();
				// Each primitive gets its own compact vertex list. For example, indices 5,7,5
				// become 0,1,0 backed by two vertices.
				SparseIntArray originaltonewindex = new SparseIntArray();
				int newindex=-1;
				short[] originalIndices = new short[numIndices];
				for (int d=0; d<numIndices; d++) {
					short index = tessSerializedResult.getShort();
					// Do we have a valid new index for this yet?
					// If so, use it
					if ((newindex = originaltonewindex.get(index, -1))==-1) {
						// Get original or extra vertex
						if (index < vcount) {
							float x = vbuf.get(index*3);
							float y = vbuf.get(index*3+1);
							float z = vbuf.get(index*3+2);
							vlist.add(new Vertex(x,y,z));
							newindex = vlist.size()-1;
						} else {
							Vertex v = (Vertex)extraVertices.get(index-vcount);
							float x = v.x;
							float y = v.y;
							float z = v.z;
							vlist.add(new Vertex(x,y,z));
							newindex = vlist.size()-1;
							
						}
						originaltonewindex.put(index, newindex);

					}
					originalIndices[d] = (short)newindex;
				}
				
				// Now copy these into a vertex buffer
				ByteBuffer bb = ByteBuffer.allocateDirect(vlist.size()*4*3);
				bb.order(ByteOrder.nativeOrder());
				FloatBuffer nvbuf = bb.asFloatBuffer();
				ListIterator vit = vlist.listIterator();
				while (vit.hasNext()) {
					Vertex v = (Vertex)vit.next();
					nvbuf.put(v.x);
					nvbuf.put(v.y);
					nvbuf.put(v.z);
				}
				// Flipping leaves position 0 and the limit at the written length, ready for
				// readers.
				nvbuf.flip();
				
				// Now copy the indices into an index buffer

	            ShortBuffer nibuf = null;
                int newmode;
                // Convert triangle fans and strips into individual triangles
	            if (initialized && mode==GL10.GL_TRIANGLE_FAN) {
                    // split the triangle fan
                    ByteBuffer b = ByteBuffer.allocateDirect(2*3*(originalIndices.length-2));
                    b.order(ByteOrder.nativeOrder());
                    nibuf = b.asShortBuffer();
                    short point0;
                    short point1;
                    short point2;
                    // Break fan down into a contiguous list.
                    for (int d=2; d<originalIndices.length; d++) {
                        // For example, fan 0,1,2,3 becomes (2,1,0) and (3,2,0).
                        point0 = originalIndices[d];
                        point1 = originalIndices[d-1];
                        point2 = originalIndices[0];
                        nibuf.put(point0);
                        nibuf.put(point1);
                        nibuf.put(point2);
                    }
                    // Convert this into a triangle list
                    newmode = GL10.GL_TRIANGLES;
                } else if (initialized && mode ==GL10.GL_TRIANGLE_STRIP) {
                    // split the triangle strip
                    ByteBuffer b = ByteBuffer.allocateDirect(2*3*(originalIndices.length-2));
                    b.order(ByteOrder.nativeOrder());
                    nibuf = b.asShortBuffer();
                    short point0;
                    short point1;
                    short point2;
                    // Break strip down into a contiguous list.
                    for (int d=2; d<originalIndices.length; d++) {
                        // For example, strip 0,1,2,3 becomes (2,1,0) and (3,1,2).
                        if (d%2 == 0) {
                            point0 = originalIndices[d];
                            point1 = originalIndices[d-1];
                            point2 = originalIndices[d-2];
                        } else {
                            // We shuffle the value so that the direction is maintained
                            point0 = originalIndices[d];
                            point1 = originalIndices[d-2];
                            point2 = originalIndices[d-1];
                        }
                        nibuf.put(point0);
                        nibuf.put(point1);
                        nibuf.put(point2);
                    }
                    // Convert this into a triangle list
                    newmode = GL10.GL_TRIANGLES;
                } else {
                    // Just use the original vertex list
        			ByteBuffer bi = ByteBuffer.allocateDirect(originalIndices.length*2);
                    bi.order(ByteOrder.nativeOrder());
                    nibuf = bi.asShortBuffer();
                    nibuf.put(originalIndices);
                    newmode = mode;
                }
            
				nibuf.flip();
				
		        // Add this mesh to result
                Primitive primitive = new Primitive(nvbuf, nibuf, newmode);
				result.addPrimitive(primitive);
			}
			
			// Free the native result
			freeResult(tessSerializedResult);
		}
		return result;
	}
	
	/**
	 * Returns the serialized result described above, or null.
	 */
	private native ByteBuffer tessellate(ByteBuffer vertices, ByteBuffer vIndices);
	private native void freeResult(ByteBuffer serializedResult);

}
