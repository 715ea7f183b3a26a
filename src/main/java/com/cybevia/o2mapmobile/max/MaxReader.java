/*
 * Reads a binary, chunk-structured model stream into a MaxInfo holding named materials, meshes
 * keyed by object name, and a tree of keyframe nodes with extents. The low-level read methods
 * decode little-endian values from one stream, and readChunkID and readChildChunkID walk 6-byte
 * chunk headers, advancing each parent's current counter by the full size of every child read so
 * that each nested loop stops at its parent's end. parseMaxInfo makes a single pass in stream
 * order, dispatching on chunk ids and skipping unrecognized child chunks by their length. After
 * the pass it adds the Default material, links nodes into a tree from their hierarchy values,
 * computes node extents bottom-up and closes the reader.
 */
package com.cybevia.o2mapmobile.max;

import com.cybevia.o2mapmobile.geometry.Matrix;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.LittleEndianByteUtil;
import com.cybevia.o2mapmobile.util.extent.AxisAlignedBox;
import com.cybevia.o2mapmobile.util.extent.Extent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * This class reads chunk based model data from a stream or a file.
 */
public class MaxReader {
  /**
   * Source of every read; all read and skip methods consume it sequentially, so calls must follow
   * the byte layout of the data.
   */
  private InputStream stream = null;

  /**
   * Scratch buffer shared by readShort, readInt, readFloat and readChunkID; each call overwrites
   * it, so its contents are only valid until the next read.
   */
  private byte[] dataBuffer = new byte[128];
  /**
   * Upper bound for readFixedLengthString: at most 1024 bytes of a string are kept, and the rest
   * is skipped.
   */
  private byte[] stringBuffer = new byte[1024];

  /**
   * Private so that instances come only from the getMaxReader factories, which reject a null
   * stream.
   */
  private MaxReader(InputStream inStream) {
    stream = inStream;
  }
  
  /**
   * Returns null for a null stream instead of building a reader that would fail on its first read.
   */
  public static MaxReader getMaxReader(InputStream inStream) {
    if (inStream == null)
      return null;
    
    MaxReader reader = new MaxReader(inStream);
    return reader;  
  }
  
  /*
   * Return null if the file doesn't exist.
   */
  public static MaxReader getMaxReader(String filename) {
    // Any exception while opening the file, not only a missing file, makes this return null, and
    // the caller then gets null from getMaxInfo.
    if (filename == null)
      return null;
    
    InputStream inputStream = null;
    try {
      inputStream = new FileInputStream(filename);
      MaxReader reader = new MaxReader(inputStream);
      return reader;
    }
    catch (Exception e) {
    }
    
    return null;
  }

  /**
   * Swallows close errors, so calling it twice (parseMaxInfo closes and getMaxInfo(String) closes
   * again) is harmless.
   */
  public void close() {
    if (stream != null) {
      try {
        stream.close();
      } catch (Exception e) {
      }
    }
  }
  
  /**
   * Returns true whenever skip does not throw, even if fewer than length bytes were actually
   * skipped at the end of the stream.
   */
  public boolean skipData(int length) {
    try {
      stream.skip(length);
      return true;
    }
    catch (Exception ex) {
    }
    
    return false;
  }

  /**
   * Yields -1 at the end of the stream (from InputStream.read) and 0 if reading throws;
   * readNullTerminateString treats both as the end of a string.
   */
  public int readByte() {
    int value = 0;
    try {
      value = stream.read();      
    }
    catch (Exception ex) {
    }
    
    return value;
  }

  /**
   * Reads count single bytes as ints in the range 0 to 255; count must be positive or an
   * IllegalArgumentException is thrown.
   */
  public int[] readByte(int count) {
    if (count <= 0)
      throw new IllegalArgumentException();

    int[] bytes = new int[count];
    
    for (int i = 0; i < count; ++i)
      bytes[i] = readByte();
    
    return bytes;
  }  
  
  /**
   * Decodes the first two bytes of dataBuffer as a little-endian value; the byte count returned by
   * readData is not checked.
   */
  public int readShort() {
    readData(dataBuffer, 2);

    int signedInt = LittleEndianByteUtil.toInt(dataBuffer, 0, 2);
    return signedInt;
  }

  /**
   * Reads count consecutive 2-byte values; for example count 4 consumes 8 bytes, as a face record
   * does.
   */
  public int[] readShort(int count) {
    if (count <= 0)
      throw new IllegalArgumentException();

    int[] vals = new int[count];
    
    for (int i = 0; i < count; ++i)
      vals[i] = readShort();
    
    return vals; 
  }
  
  /**
   * Reads count consecutive 4-byte little-endian ints; count must be positive.
   */
  public int[] readInt(int count) {
    if (count <= 0)
      throw new IllegalArgumentException();

    int[] vals = new int[count];
    
    for (int i = 0; i < count; ++i)
      vals[i] = readInt();
    
    return vals; 
  }
  
  /**
   * Same pattern as readShort with 4 bytes decoded from dataBuffer.
   */
  public int readInt() {
    readData(dataBuffer, 4);

    int signedInt = LittleEndianByteUtil.toInt(dataBuffer, 0, 4);
    return signedInt;
  }
  
  /**
   * Reads count consecutive 4-byte floats; for example count 3 consumes 12 bytes for one vertex.
   */
  public float[] readFloat(int count) {
    if (count <= 0)
      throw new IllegalArgumentException();

    float[] vals = new float[count];
    
    for (int i = 0; i < count; ++i)
      vals[i] = readFloat();
    
    return vals;
  }
  
  /**
   * Decodes a little-endian float from the first four bytes of dataBuffer.
   */
  public float readFloat() {
    readData(dataBuffer, 4);

    float fval = LittleEndianByteUtil.toFloat(dataBuffer, 0);
    return fval;
  }
  
  /**
   * Returns the number of bytes read, -1 at end of stream, or 0 if the read throws; a single read
   * call may return fewer than readSize bytes.
   */
  private int readBytes(byte[] data, int readSize) {
    int numActualReadBytes = 0;
    try {
      numActualReadBytes = stream.read(data, 0, readSize);
    }
    catch (Exception ex) {
    }
    
    return numActualReadBytes;
  }

  /**
   * Public entry to readBytes, used by parseMaxInfo for raw 2-byte fields.
   */
  public int readData(byte[] data, int readSize) {
    return readBytes(data, readSize);
  }
  
  /**
   * A header is a 2-byte id followed by a 4-byte length that counts the header itself; subtracting
   * 6 leaves the body length, and current is reset to 0. Fewer than 6 bytes returns false, which
   * ends the parse loops at end of stream.
   */
  public boolean readChunkID(MaxChunkID chunk) {
    int numActualReadBytes = readBytes(dataBuffer, 6);
    
    if (numActualReadBytes == 6) {
      chunk.setChunk(dataBuffer);
      chunk.updateChunk(-6, 0);
      return true;
    }
    
    return false;
  }
  
  /*
   * In parent chunk exists all data includes its child chunks. So the following two
   * variables to compute chunk bytes to control children reading within the parent.
   */
  public boolean readChildChunkID(MaxChunkID parentChunk, MaxChunkID childChunk) {
    // Only reads a child while the parent still has unread body bytes; adding the child's body
    // length plus its 6 header bytes to the parent's current keeps the count exact. Example:
    // parent body 100, child body 20 gives current 26, so reading continues until current reaches
    // 100.
    if (parentChunk.length > parentChunk.current && readChunkID(childChunk)) {
      parentChunk.updateChunk(childChunk.length + 6); // two bytes ID and 4 bytes length
      return true;
    }
    
    return false;
  }  
  
  /*
   * Read a string with length 
   */
  public String readFixedLengthString(int length) {
    // The length is clamped to 0..1024: length 1500 reads 1024 bytes and skips 476 so the stream
    // stays aligned with the next chunk; a negative length reads and skips nothing.
    int readLength = Math.max(0, Math.min(length, stringBuffer.length));
    readBytes(stringBuffer, readLength);
    if (length > readLength)
      skipData(length - readLength);

    String str = LittleEndianByteUtil.toString(stringBuffer, 0, readLength); 
    return str;
  }
  
  /*
   * Read a string with maximum maxLength from current stream.
   */
  public StringInfo readNullTerminateString(int maxLength) {
    // Consumes bytes up to and including the zero terminator (or end of stream), keeps at most
    // maxLength of them and decodes them with the platform default charset.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    int numBytes = 0;
    
    int ival;
    while ( (ival = readByte()) > 0) {
      if (numBytes < maxLength)
        buffer.write(ival);
      // Counts every byte, including bytes dropped beyond maxLength, so the returned length
      // matches what was consumed, excluding the terminator.
      numBytes++;
    }
    
    String str = new String(buffer.toByteArray());
    
    StringInfo strInfo = new StringInfo(numBytes, str);
    return strInfo;
  }  
  
  /**
   * parseMaxInfo closes the reader, so the caller's stream is closed afterwards; a null stream
   * yields null.
   */
  public static MaxInfo getMaxInfo(InputStream inputStream) {
    MaxReader reader = MaxReader.getMaxReader(inputStream);
    MaxInfo maxInfo = parseMaxInfo(reader);
    return maxInfo;
  }
  
  /**
   * Opens, parses and closes the file, then records its name on the result; null is returned when
   * the file cannot be opened.
   */
  public static MaxInfo getMaxInfo(String filename) {
    MaxReader reader = MaxReader.getMaxReader(filename);
    MaxInfo maxInfo;
    try {
      maxInfo = parseMaxInfo(reader);
    } finally {
      // the file opened here is closed even when parsing throws
      if (reader != null)
        reader.close();
    }
    if (maxInfo != null) {
      maxInfo.setFilename(filename);
    }
    return maxInfo;
  }  
  
  /**
   * Result of one parse: materials maps material name to MaxMaterial, objects maps object name to
   * MaxObject, nodes lists every keyframe node in file order, and nodeTree holds only the root
   * nodes.
   */
  public static class MaxInfo {
    Map materials = new HashMap();
    Map objects = new HashMap();
    List nodes = new ArrayList();
    List nodeTree = new ArrayList();
    
    /*
     * Name of the file the data was read from
     */
    private String filename;
    
    public Map getMaterials() {
      return this.materials;
    }
    public Map getObjects() {
      return this.objects;
    }
    public List getNodes() {
      return this.nodes;
    }
    public List getNodeTree() {
      return this.nodeTree;
    }
    public String getFilename() {
      return filename;
    }
    public void setFilename(String filename) {
      this.filename = filename;
    }
  }
  
  /**
   * Mutable cursor for one chunk: id from the header, length as the body length after readChunkID,
   * and current as the body bytes consumed so far, through child reads or explicit updateChunk
   * calls.
   */
  public static class MaxChunkID {
    public int id;
    public int length;
    public int current;
    
    public static final int PRIMARY = 0x4D4D;
    public static final int VERSION = 0x0002;
    public static final int EDIT = 0x3D3D;
    public static final int MESH_VERSION = 0x3D3E;
    public static final int MAT_ENTRY = 0xAFFF;
    public static final int OBJECT = 0x4000;
    public static final int MATNAME = 0xA000;
    public static final int AMBIENT = 0xA010;
    public static final int DIFFUSE = 0xA020;
    public static final int SPECULAR = 0xA030;
    public static final int SHININESS = 0xA040;
    public static final int SELF_ILLUMINATION = 0xA080;
    public static final int TWO_SIDE = 0xA081;
    public static final int OBJECT_MESH = 0x4100;
    public static final int POINTS = 0x4110;
    public static final int TEX_COORDS = 0x4140;
    public static final int FACES = 0x4120;
    public static final int MESH_MATRIX = 0x4160;
    public static final int MESH_MAT_GROUP = 0x4130;
    public static final int MESH_COORD_MAPPING = 0x4140;
    public static final int MAP = 0xA200;
    public static final int MAPFILENAME = 0xA300;
    public static final int KEYFRAME = 0xB000;
    public static final int OBJECT_NODE_TAG = 0xB002;
    public static final int OBJECT_NODE_ID = 0xB030;
    public static final int OBJECT_NODE_HDR = 0xB010;
    public static final int OBJECT_NODE_INSTANCE = 0xB011;
    public static final int OBJECT_NODE_PIVOT = 0xB013;
    public static final int OBJECT_NODE_BOUND_BOX = 0xB014;
    public static final int OBJECT_NODE_POS_TRACK_TAG = 0xB020;
    public static final int OBJECT_NODE_ROT_TRACK_TAG = 0xB021;
    public static final int OBJECT_NODE_SCALE_TRACK_TAG = 0xB022;    
    public static final int INT_PERCENT = 0x0030;
    public static final int FLOAT_PERCENT = 0x0031;
    public static final int OBJECT_DIRECTIONAL_LIGHT = 0x4600; 
    public static final int SMOOTH_GROUP = 0x4150;    
    
    public void setChunkID(int id, int length, int current) {
      this.id = id;
      this.length = length;
      this.current = current;
    }
    
    public void setChunk(int length, int current) {
      this.length = length;
      this.current = current;
    }
    
    /**
     * Adds idLength to length and replaces current; readChunkID passes -6 and 0 to drop the header
     * size from the stored length.
     */
    public void updateChunk(int idLength, int current) {
      this.length = this.length + idLength;
      this.current = current;
    }
    
    /**
     * Advances current by the given byte count; used after data that was read directly rather than
     * through readChildChunkID.
     */
    public void updateChunk(int current) {
      this.current = this.current + current;
    }
    
    /**
     * Parses the 6-byte header in data: id from bytes 0-1 and length from bytes 2-5, both
     * little-endian.
     */
    public void setChunk(byte[] data) {
      this.id = LittleEndianByteUtil.toInt(data, 0, 2);
      this.length = LittleEndianByteUtil.toInt(data, 2, 4);
      this.current = 0;
    }
  }
  
  /**
   * Pairs a decoded string with the number of bytes consumed for it, not counting the terminator.
   */
  public static class StringInfo {
    public int length;
    public String str;
    
    public StringInfo(int length, String str) {
      this.length = length;
      this.str = str;
    }
  }
  
  /**
   * Each switch level reads one chunk kind; anything not handled is skipped by its body length, so
   * the next readChildChunkID lands on the following header. A null reader gives null.
   */
  private static MaxInfo parseMaxInfo(MaxReader reader) {
    MaxChunkID chunk = new MaxChunkID();
    MaxChunkID childChunk = new MaxChunkID();
    MaxChunkID childChunk2 = new MaxChunkID();
    byte[] nameBuffer = new byte[1024];
    byte[] buffer;
    
    if (reader == null)
      return null;
    
    MaxInfo maxInfo = new MaxInfo();

    // first chunk is at the beginning
    reader.readChunkID(chunk);
  
    // The primary header was consumed without skipping its body, so this loop reads the primary
    // chunk's children as top-level chunks until the stream runs out.
    while (reader.readChunkID(chunk)) {
      switch (chunk.id) {
      case MaxChunkID.VERSION:
        reader.readFloat();
        break;
      case MaxChunkID.EDIT:
        // Child chunks of the edit chunk are read until its body is used up.
        while (reader.readChildChunkID(chunk, childChunk)) {
          switch (childChunk.id) {
          case MaxChunkID.OBJECT:
            StringInfo strInfo = reader.readNullTerminateString(nameBuffer.length);
            // The name bytes plus the terminator are part of the object chunk's body, so current
            // must include them or the loop would read too far.
            childChunk.updateChunk(strInfo.length + 1); // string length plus terminating char
            // create new object
            MaxObject object = new MaxObject();
            object.objectName = strInfo.str;
            
            MaxChunkID object_mesh_chunk = new MaxChunkID();
            
            // A fresh cursor per object so its header state does not mix with the outer
            // childChunk.
            while (reader.readChildChunkID(childChunk, object_mesh_chunk)) {
              switch (object_mesh_chunk.id) {
              case MaxChunkID.OBJECT_MESH:
                MaxChunkID mesh_info_chunk = new MaxChunkID();
                
                while (reader.readChildChunkID(object_mesh_chunk, mesh_info_chunk)) {
                  switch (mesh_info_chunk.id) {
                  case MaxChunkID.POINTS:
                    // The vertex count is a 2-byte value, followed by three floats (12 bytes) per
                    // vertex.
                    int numVertices = reader.readShort();
                    for (int i = 0; i < numVertices; ++i) {
                      float[] vertexValues = reader.readFloat(3);
                      Vector v = new Vector(vertexValues[0], vertexValues[1], vertexValues[2]);
                      object.vertices.add(v);
                    }
                    break;
                  case MaxChunkID.TEX_COORDS:
                    // Each texture coordinate is two floats stored as a Vector with z set to 0.
                    int numTexCoords = reader.readShort();
                    for (int i = 0; i < numTexCoords; ++i) {
                      float[] texCoordValues = reader.readFloat(2);
                      Vector coord = new Vector(texCoordValues[0], texCoordValues[1], 0);
                      object.texCoords.add(coord);
                    }
                    break;
                  case MaxChunkID.FACES:
                    int numFaces = reader.readShort();                    
                    for (int i = 0; i < numFaces; ++i) {
                      // Each face record is four 2-byte values; the first three become the face's
                      // vertex indices and the fourth is read but not kept.
                      int[] faceValues = reader.readShort(4);                      
                      object.faces.add(new MaxFace(faceValues[0], faceValues[1], faceValues[2]));
                    }
                    // The face data was read directly, so current is advanced by 2 count bytes
                    // plus 8 bytes per face; for 10 faces that is 82, and the sub-chunks that
                    // follow are then read within the remaining body.
                    mesh_info_chunk.updateChunk(2 + numFaces * 8);
                    MaxChunkID faceChunk = new MaxChunkID();
                    while (reader.readChildChunkID(mesh_info_chunk, faceChunk)) {
                      switch (faceChunk.id) {
                      case MaxChunkID.MESH_MAT_GROUP:
                        MaxMaterialMapping mapping = new MaxMaterialMapping();
                        // The material name is bounded by the sub-chunk length, followed by a
                        // 2-byte count and one 2-byte face index per entry.
                        strInfo = reader.readNullTerminateString(faceChunk.length);
                        mapping.materialName = strInfo.str;
                        
                        // read associated faces with the material
                        int numMappingFaces = reader.readShort();
                        for (int i = 0; i < numMappingFaces; ++i) {
                          int faceIndex = reader.readShort();
                          mapping.faces.add(Integer.valueOf(faceIndex));
                        }
                        
                        object.mappings.add(mapping);
                        break;
                      case MaxChunkID.SMOOTH_GROUP:
                        // One 4-byte flag is read per face, using the face count from the
                        // enclosing faces chunk.
                        for (int i = 0; i < numFaces; ++i) {
                          int flags = reader.readInt();
                          object.smoothGroupInfo.add(Integer.valueOf(flags));
                        }
                        break;
                      default: 
                        reader.skipData(faceChunk.length);
                      }
                    }
                    break;                  
                  case MaxChunkID.MESH_MATRIX:
                    // Twelve floats: three axis vectors at indices 0-2, 3-5 and 6-8, then the
                    // center at 9-11.
                    float[] matrixValues = reader.readFloat(12);

                    // vector part
                    Vector U = new Vector(matrixValues[0], matrixValues[1], matrixValues[2]);
                    Vector V = new Vector(matrixValues[3], matrixValues[4], matrixValues[5]);
                    Vector W = new Vector(matrixValues[6], matrixValues[7], matrixValues[8]);
                    Vector cross_UV = V.cross3(W);
                    Vector cross_VW = W.cross3(U);
                    Vector cross_WU = U.cross3(V);
                    
                    // The three products are mathematically the same scalar triple product
                    // U·(V×W), the determinant of the axis part, so a mirrored frame makes all of
                    // them negative and the count odd.
                    double dot_U = cross_UV.dot3(U);
                    double dot_V = cross_VW.dot3(V);
                    double dot_W = cross_WU.dot3(W);
                    
                    int numNegativeAxis = 0;
                    if (dot_U < 0)
                      numNegativeAxis++;
                    
                    if (dot_V < 0)
                      numNegativeAxis++;
                    
                    if (dot_W < 0)
                      numNegativeAxis++;
                    
                    // An odd count negates the first axis, which flips the sign of the
                    // determinant, and negativeScale records that this was done.
                    if (numNegativeAxis == 1 || numNegativeAxis == 3) {
                      matrixValues[0] = -matrixValues[0];
                      matrixValues[1] = -matrixValues[1];
                      matrixValues[2] = -matrixValues[2];
                      object.negativeScale = true;
                    }
                    
                    object.xAxis = new Vector(matrixValues[0], matrixValues[1], matrixValues[2]);
                    object.yAxis = new Vector(matrixValues[3], matrixValues[4], matrixValues[5]);
                    object.zAxis = new Vector(matrixValues[6], matrixValues[7], matrixValues[8]);                    
                    object.center = new Vector(matrixValues[9], matrixValues[10], matrixValues[11]);
                    
                    // Combines a translation by the negated center with the axis matrix; with
                    // identity axes and center (1,2,3), a vertex at (1,2,3) maps to (0,0,0).
                    Matrix transMatrix = Matrix.fromTranslation(object.center.getNegative3());
                    Matrix rotMatrix = new Matrix(matrixValues[0], matrixValues[1], matrixValues[2], 0, 
                                            matrixValues[3], matrixValues[4], matrixValues[5], 0,
                                            matrixValues[6], matrixValues[7], matrixValues[8], 0,
                                            0, 0, 0, 1);
                    Matrix matrix = rotMatrix.multiply(transMatrix); 
                                            
                    // compute extent
                    Extent extent = new AxisAlignedBox();
                    
                    // now transform each vertex by the matrix
                    List transVisAllVertices = new ArrayList();
                    // Every vertex is replaced by its transformed position, and the extent is
                    // grown from those transformed positions; this relies on the points chunk
                    // coming before the matrix chunk.
                    Iterator vertexIter = object.vertices.iterator();
                    while (vertexIter.hasNext()) {
                      Vector v = (Vector)vertexIter.next();
                      Vector transformedV = matrix.transform(v);
                      transVisAllVertices.add(transformedV);
                      extent.update(transformedV);
                    }
                    
                    object.vertices = transVisAllVertices;
                    
                    object.extent = extent;
                    
                    break;
                  default:
                    reader.skipData(mesh_info_chunk.length);
                  }
                }
                
                // Meshes with vertices but no material groups get a mapping of every face index to
                // Default, the material that parseMaxInfo adds after the pass.
                if (object.mappings.size() == 0 && object.vertices.size() > 0) {
                  // make up a default material mapping
                  MaxMaterialMapping mapping = new MaxMaterialMapping();
                  mapping.materialName = "Default";
                  int numFaces = object.faces.size();
                  for (int i = 0; i < numFaces; ++i) {
                    mapping.faces.add(Integer.valueOf(i));
                  }
                  object.mappings.add(mapping);
                }
                break;
              default:
                reader.skipData(object_mesh_chunk.length);
              }
            }

            // Objects without vertices are dropped; a later object with the same name replaces an
            // earlier one in the map.
            if (object.vertices.size() > 0)
              maxInfo.objects.put(object.objectName, object);
            
            break;          
          case MaxChunkID.MAT_ENTRY:
            MaxChunkID matNameChunk = new MaxChunkID();
            MaxMaterial material = new MaxMaterial();
            String materialName = null;
            // Material sub-chunks are read until the material entry's body is used up; the
            // material is kept only if a non-empty name was found.
            while (reader.readChildChunkID(childChunk, matNameChunk)) {
              switch (matNameChunk.id) {
              case MaxChunkID.MATNAME:
                // read the whole chunk as a fixed length string
                materialName = reader.readFixedLengthString(matNameChunk.length); 
                break;
              case MaxChunkID.AMBIENT:
                int[] byteValues = null;
                MaxChunkID colorChunk = new MaxChunkID();
                while (reader.readChildChunkID(matNameChunk, colorChunk)) {
                  // Each color sub-chunk's bytes are read in full, and the last sub-chunk read
                  // supplies the first three bytes as red, green and blue with alpha 255.
                  byteValues = reader.readByte(colorChunk.length);
                }
                
                material.ambient = new Color(byteValues[0], byteValues[1], byteValues[2], 255);
                  
                break;
              case MaxChunkID.DIFFUSE:
                byteValues = null;
                colorChunk = new MaxChunkID();
                while (reader.readChildChunkID(matNameChunk, colorChunk)) {
                  byteValues = reader.readByte(colorChunk.length);
                }
              
                material.diffuse = new Color(byteValues[0], byteValues[1], byteValues[2], 255);
                break;
              case MaxChunkID.SPECULAR:
                byteValues = null;
                colorChunk = new MaxChunkID();
                while (reader.readChildChunkID(matNameChunk, colorChunk)) {
                  byteValues = reader.readByte(colorChunk.length);
                }
                
                material.specular = new Color(byteValues[0], byteValues[1], byteValues[2], 255);
                break;  
              case MaxChunkID.SHININESS:
                MaxChunkID shininessChunk = new MaxChunkID(); 
                while (reader.readChildChunkID(matNameChunk, shininessChunk)) {
                  // An int percent is scaled to the range 0-128, so 50 becomes 64; any other
                  // sub-chunk is read as a float fraction, so 0.5 also becomes 64.
                  if (shininessChunk.id == MaxChunkID.INT_PERCENT) {
                    int shineness = reader.readShort();
                    material.shineness = (int)(shineness / 100.0f * 128.0f);
                  }
                  else {
                    float shineness = reader.readFloat();                  
                    material.shineness = (int)(shineness * 128.0f);
                  }                  
                }
                break;    
              case MaxChunkID.TWO_SIDE:
                material.textured = true;
                break;  
              case MaxChunkID.MAP:
                // childChunk2 is reused for every map entry; only the file name sub-chunk is kept
                // and the rest are skipped.
                while (reader.readChildChunkID(matNameChunk, childChunk2)) {
                  switch (childChunk2.id) {
                  case MaxChunkID.MAPFILENAME:
                    material.textureFilename = reader.readFixedLengthString(childChunk2.length);
                    break;
                  default:
                    reader.skipData(childChunk2.length);
                  }
                }
                break;               
              default:
                reader.skipData(matNameChunk.length);
              }
            }

            // A material with an empty or missing name is discarded, and a repeated name replaces
            // the earlier material.
            if (materialName != null && materialName.length() > 0)
              maxInfo.getMaterials().put(materialName, material);            

            break;
          default:
            reader.skipData(childChunk.length);
          }
        }
        break;
        
      case MaxChunkID.KEYFRAME:
        MaxChunkID kframeChunk = new MaxChunkID();
        // Keyframe sub-chunks are read until the keyframe body is used up; only object node tags
        // are parsed.
        while (reader.readChildChunkID(chunk, kframeChunk)) {
          switch (kframeChunk.id) {
          case MaxChunkID.OBJECT_NODE_TAG:
            MaxChunkID nodeChunk = new MaxChunkID();
            MaxNode node = new MaxNode();
            
            while (reader.readChildChunkID(kframeChunk, nodeChunk)) {
              switch (nodeChunk.id) {
              case MaxChunkID.OBJECT_NODE_ID:
                // The 2-byte value is narrowed to short.
                node.nodeID = (short)reader.readShort();
                break;
              case MaxChunkID.OBJECT_NODE_HDR:
                // The header holds a terminated name, then 4 bytes that are skipped, then a signed
                // 2-byte hierarchy value used later to build the tree.
                StringInfo strInfo = reader.readNullTerminateString(nodeChunk.length);
                if (!strInfo.str.equals("$$$DUMMY"))
                  node.objectName = strInfo.str;
                // This lookup needs the objects from the edit chunk, so it depends on that chunk
                // coming earlier in the stream; a name with no mesh becomes the instance name.
                if (!maxInfo.objects.containsKey(node.objectName) && node.instanceName == null)
                  node.instanceName = node.objectName;
                reader.skipData(4);
                buffer = new byte[2];
                reader.readData(buffer, 2);
                node.hierarchyValue = LittleEndianByteUtil.toShortSigned(buffer, 0);
                break;
              case MaxChunkID.OBJECT_NODE_INSTANCE:
                strInfo = reader.readNullTerminateString(nodeChunk.length);
                // An instance name already set from the header is kept.
                if (node.instanceName == null)
                  node.instanceName = strInfo.str;
                break;
              case MaxChunkID.OBJECT_NODE_PIVOT:
                float[] values = reader.readFloat(3);
                node.pivot = new Vector(values[0], values[1], values[2]);
                break;
              case MaxChunkID.OBJECT_NODE_POS_TRACK_TAG:
                // The track header is 10 skipped bytes, a 2-byte key count, then 8 skipped bytes
                // before the first key's values.
                reader.skipData(10);
                int numKeys = reader.readShort();
                reader.skipData(2);
                reader.skipData(2);
                reader.skipData(4);
                values = reader.readFloat(3);
                if (numKeys > 0) {
                  node.posX = values[0];
                  node.posY = values[1];
                  node.posZ = values[2];
                  // only the first key is used: the rest of the track (32 bytes so far) is skipped
                  reader.skipData(nodeChunk.length - 32);
                }
                break;
              case MaxChunkID.OBJECT_NODE_ROT_TRACK_TAG:
                reader.skipData(10);
                numKeys = reader.readShort();
                reader.skipData(2);
                reader.skipData(2);
                reader.skipData(4);
                // The four floats of the first key are an angle followed by a three-component
                // axis; together with the 20 header bytes this consumes 36 bytes.
                values = reader.readFloat(4);
                if (numKeys > 0) {
                  node.rotAxisX = values[1];
                  node.rotAxisY = values[2];
                  node.rotAxisZ = values[3];
                  node.rotRadian = values[0];
                  reader.skipData(nodeChunk.length - 36);
                }
                break;
              case MaxChunkID.OBJECT_NODE_SCALE_TRACK_TAG:
                // Same layout as the position track: 20 header bytes plus three floats make 32
                // bytes.
                reader.skipData(10);
                numKeys = reader.readShort();
                reader.skipData(2);
                reader.skipData(2);
                reader.skipData(4);
                values = reader.readFloat(3);
                if (numKeys > 0) {
                  node.scaleX = values[0];
                  node.scaleY = values[1];
                  node.scaleZ = values[2];
                  reader.skipData(nodeChunk.length - 32);
                }
                break;
              default:
                reader.skipData(nodeChunk.length);
              }
            }

            // Every node tag is added in file order, and that order drives the hierarchy pass
            // below.
            maxInfo.nodes.add(node);
            break;
            
          default:
            reader.skipData(kframeChunk.length);
          }
        }
        break;
  
      default:
        // unknown chunks are not skipped, their contents are read as further chunks
        break;
      }
    }
    
    
    // add Default MaxMaterial at the end
    MaxMaterial defaultMaterial = new MaxMaterial();
    // Added after the pass, so this Default replaces any material of that name read from the data.
    defaultMaterial.ambient = new Color(30, 30, 30, 255);
    defaultMaterial.diffuse = new Color(192, 192, 192, 255);
    defaultMaterial.specular = new Color(192, 192, 192, 255);
    defaultMaterial.shineness = 20;
      
    maxInfo.materials.put("Default", defaultMaterial);

    // build the node hierarchy
    Map hierarchalInfo = new HashMap();    
    // Nodes must be visited in file order: -1 starts a root, and any other value is mapped to the
    // node that was the last parent when that value first appeared. Example: values -1,0,1,1,0
    // make A a root, B a child of A, C and D children of B, and E a child of A.
    MaxNode lastParent = null;
    if (maxInfo.nodes.size() > 0) {    
      for (int i = 0; i < maxInfo.nodes.size(); ++i) {
        MaxNode curNode = (MaxNode)maxInfo.nodes.get(i);
        if (curNode.hierarchyValue == -1) {
          maxInfo.nodeTree.add(curNode);
          lastParent = curNode;
        }
        else {
          if (!hierarchalInfo.containsKey(curNode.hierarchyValue)) {
            hierarchalInfo.put(curNode.hierarchyValue, lastParent);
            lastParent.children.add(curNode);
            lastParent = curNode;
          }
          else {
            MaxNode parent = (MaxNode)hierarchalInfo.get(curNode.hierarchyValue);
            parent.children.add(curNode);
            lastParent = curNode;
          }
          
        }
      }
      
      // compute the extent for each node
      Iterator nodeTreeIter = maxInfo.nodeTree.iterator();
      // Extents are computed from each root down through its whole subtree.
      while (nodeTreeIter.hasNext()) {
        MaxNode topNode = (MaxNode)nodeTreeIter.next();
        computeExtents(topNode, maxInfo.objects);
      }
    }
   
    // Closing here means the reader and its stream cannot be used after parsing.
    reader.close();
    return maxInfo;
  }
  
  /*
   * Recursively compute the extents of each node
   */
  private static void computeExtents(MaxNode node, Map objects) {
    // the node's extent covers its children's extents and its object's, moved by its own matrix
    AxisAlignedBox topNodeExtent = new AxisAlignedBox();
    // Children are handled first, so each child's extent is final before it is merged into this
    // node's extent.
    if (node.children.size() > 0) {
      Iterator childIter = node.children.iterator();
      while (childIter.hasNext()) {
        MaxNode curNode = (MaxNode)childIter.next();
        computeExtents(curNode, objects);
        Extent curExtent = curNode.extent;
        if (curExtent.isInitialized())
          topNodeExtent.update(curExtent);
      }
    }
    
    // The object's extent is already in the vertex-transformed space computed for the mesh.
    if (node.objectName != null) {
      MaxObject associatedObject = (MaxObject)objects.get(node.objectName);
      if (associatedObject != null)
        topNodeExtent.update(associatedObject.extent);
    }
    
    // A node with no initialized child or object extent keeps its previous extent unchanged.
    if (topNodeExtent.isInitialized())
      node.extent = topNodeExtent.transform(node.getMatrix());
  }
}
