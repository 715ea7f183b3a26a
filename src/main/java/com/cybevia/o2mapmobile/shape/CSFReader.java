/*
 * Reads a binary feature file laid out as a 101-byte header, one 67-byte descriptor per attribute
 * field, then variable-length records. open() parses the header and descriptors from the stream
 * and loads every remaining byte into one buffer, and all later reads work on that buffer.
 * moveFirst and moveNext walk the records in order by tracking the current record's byte offset,
 * and getFieldValue and getGeometry decode the current record by moving a shared read cursor.
 * Stored integer coordinates pass through a CoordCompress built from the header and are then
 * multiplied by per-axis scale factors. Call open() before moving, and call moveFirst before
 * reading a record.
 */
package com.cybevia.o2mapmobile.shape;

import com.cybevia.o2mapmobile.util.InputStreamWrapper;
import com.cybevia.o2mapmobile.util.LittleEndianByteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

public class CSFReader {
	// 参数文件
	private File file;
	// 指向参数的文件
	private FileInputStream inputStream;
	private InputStreamWrapper streamWrapper;
	/**
	 * Null until open() parses it. getCount, getEnvelope and getScaledEnvelope check for null, but
	 * moving and reading records assume it is set.
	 */
	private CSFHeader header;
	// 文件读入内存后的缓存
	private byte[] data;
	// 当前记陆和偏移量。
	private int recordIndex; // 从 0 开始计数。
	/**
	 * Byte offset of the current record's start within data. Data begins right after the field
	 * descriptors.
	 */
	private int recordOffset; // CSF 文件中记录的字节偏移量
	/**
	 * Shared read cursor into data. readInt, readByte and readShort advance it, and getFieldValue
	 * and getGeometry reset it before decoding.
	 */
	private int position; // 缓冲局部位置
	/**
	 * Holds the current record's length, geometry length and geometry start. It is replaced on
	 * each move.
	 */
	private CSFRecord record; // 当前记录
	/**
	 * Built in open() from the header's origin and scale.
	 */
	private CoordCompress coordCompress; // 坐标压缩参数
	private CSFField[] fields; // 字段数组
	// 头大小涉及字节
	private final int headerSize = 101;
	private final int fieldDescriptorSize = 67; // 字段简述大小

	// 构造、打开和关闭
	CSFReader(File file) throws FileNotFoundException {
		this.file = file;

		// The stream is opened here, so a missing file fails at construction rather than in
		// open().
		inputStream = new FileInputStream(file);
		streamWrapper = new InputStreamWrapper(inputStream);

		data = null;

		header = null;
		recordIndex = -1;
		recordOffset = 0;
		record = null;

		scaleX = 1.0;
		scaleY = 1.0;
		scaleZ = 1.0;
	}

	/**
	 * Returns null for a null name or for any exception while opening, so callers must null-check
	 * instead of catching.
	 */
	public static CSFReader getReader(String filename) {
		if (filename == null)
			return null;
		CSFReader reader = null;
		try {
			File file = new File(filename);
			reader = new CSFReader(file);
		} catch (Exception e) {
		}

		return reader;
	}

	static int readIntAt(byte[] data, int pos) {
		return LittleEndianByteUtil.toInt(data, pos, 4);
	}

	/**
	 * Masks to a long so that a four-byte value of 2^31 or more stays positive instead of wrapping
	 * to a negative int.
	 */
	private static long readUnsignedIntAt(byte[] data, int pos) {
		return LittleEndianByteUtil.toInt(data, pos, 4) & 0xFFFFFFFFL;
	}

	/**
	 * Reads a little-endian value at position and advances it. readByte and readShort do the same
	 * with 1 and 2 bytes, so each decode depends on position having been set first.
	 */
	private int readInt() {
		int v = LittleEndianByteUtil.toInt(data, position, 4);
		position += 4;
		return v;
	}

	private byte readByte() {
		byte v = data[position];
		position += 1;
		return v;
	}

	private int readShort() {
		int v = LittleEndianByteUtil.toShortSigned(data, position);
		position += 2;
		return v;
	}

	/**
	 * Decodes the record head at recordOffset: a 4-byte record length, a 4-byte geometry length,
	 * then 2 bytes per field. Geometry therefore starts 8 + 2 × field count bytes in, so with 3
	 * fields it starts at recordOffset + 14. Field values follow the geometry.
	 */
	private CSFRecord readRecord() {
		CSFRecord record = new CSFRecord(this);
		// 先读取记录长度，读取完地理要素记录，偏移位置跳过记录长度。
		record.length = readUnsignedIntAt(data, recordOffset);
		// 读取字段区后的地理要素长度。
		record.geometryLength = readUnsignedIntAt(data, recordOffset + 4);
		// 地理要素区起始位置
		record.geometryStart = recordOffset + 4 + 4 + 2 * fields.length;
		return record;
	}

	// 移动
	public void moveFirst() {
		// The first record sits at offset 0 because data starts right after the field descriptors.
		recordIndex = 0;
		recordOffset = 0;
		position = recordOffset;
		record = readRecord();
	}

	public void moveNext() {
		// On the last record this returns without any change, so callers detect the end by
		// comparing against getCount.
		if (recordIndex + 1 >= header.recordCount)
			return;
		++recordIndex;
		// record.length is taken as the whole record's byte size, so adding it lands on the next
		// record's length field.
		recordOffset += record.length;
		position = recordOffset;
		record = readRecord();
	}

	// 字段操作
	public int getFieldCount() {
		// Zero before open(), since fields is only created there.
		return fields == null ? 0 : fields.length;
	}

	public String getFieldName(int index) {
		if (fields == null)
			return "";
		if ((index < 0) || (index >= fields.length))
			return "";
		return fields[index].name;
	}

	/**
	 * Matches ignoring case and returns the first hit. Returns -1 if there is no match or if
	 * open() has not run.
	 */
	public int getFieldIndex(String fieldName) {
		if (fields == null)
			return -1;
		for (int i = 0; i < fields.length; ++i) {
			if (fieldName.compareToIgnoreCase(fields[i].name) == 0)
				return i;
		}
		return -1;
	}

	public String getFieldValue(int index) {
		if ((recordIndex >= header.recordCount) || (recordIndex < 0))
			return null;
		// Skips the two 4-byte lengths to reach the 2-byte length of each field.
		position = recordOffset + 8;
		int[] length = new int[header.fieldCount];
		for (int i = 0; i < header.fieldCount; ++i)
			length[i] = readShort();
		// 按字型取值
		position = (int)(record.geometryStart + record.geometryLength);
		// Values are stored back to back after the geometry, so a field starts at the sum of the
		// earlier lengths. With lengths 4, 6 and 2, field 2 starts 10 bytes in.
		int offset = 0;
		for (int i = 0; i < index; ++i) {
			offset += length[i];
		}
		position += offset;
		// Lengths are byte counts of UTF-16LE text, so 6 bytes yield 3 characters.
		String value = new String(data, position, length[index],
				Charset.forName("UTF-16LE"));
		return value;
	}

	// 几何操作
	public Geometry getGeometry() {
		if ((recordIndex >= header.recordCount) || (recordIndex < 0))
			return null;
		position = record.geometryStart;

		int typeId = 0x80;
		// The first geometry byte packs a flag and a type: bit 0x80 marks Z values and the low six
		// bits give the type. So 0x84 is a polygon with Z.
		byte vt = readByte();
		typeId &= vt;
		boolean hasZ = ((vt & 0x80) == 0x80);
		typeId = vt & 0x3F;

		Geometry g = null;

		// Type 1 is a point, 3 a polyline and 4 a polygon. Any other type gives null.
		switch (typeId) {
		case 1:
			g = readPoint(hasZ);
			break;

		case 3:
			g = readPolygon(hasZ, new Polyline());
			break;

		case 4:
			g = readPolygon(hasZ, new Polygon());
			break;
		}

		return g;
	}

	/**
	 * A point is a raw X and Y, plus a raw Z only when Z is flagged. Without Z, z becomes toZ(0) ×
	 * scaleZ, which is 0.
	 */
	private Geometry readPoint(boolean hasZ) {
		int rawX = readInt();
		int rawY = readInt();
		int rawZ = 0;
		if (hasZ)
			rawZ = readInt();
		Point p = new Point();
		p.x = coordCompress.toX(rawX) * scaleX;
		p.y = coordCompress.toY(rawY) * scaleY;
		p.z = coordCompress.toZ(rawZ) * scaleZ;
		return p;
	}

	/**
	 * Lines and polygons share one layout: a four-int envelope that is skipped, part and point
	 * counts, one point count per part, all X/Y pairs part after part, then, with Z, all Z values
	 * in the same order.
	 */
	private Geometry readPolygon(boolean hasZ, Polygonal g) {
		// 跳过包络
		readInt();
		readInt();
		readInt();
		readInt();
		int parts = readInt();
		int points = readInt();
		// Rejects a part count whose count table could not fit in the remaining buffer, before the
		// array is allocated.
		if (parts < 0 || parts > (data.length - position) / 4)
			return null;
		int[] partPoints = new int[parts];
		long totalPoints = 0;
		for (int i = 0; i < parts; ++i) {
			partPoints[i] = readInt();
			if (partPoints[i] < 0)
				return null;
			totalPoints += partPoints[i];
		}
		// Each point needs 8 bytes for X/Y plus 4 for Z. For example, parts of 3 and 5 points with
		// Z need 96 bytes, and null is returned if fewer remain.
		if (totalPoints * (hasZ ? 12L : 8L) > (long) (data.length - position))
			return null;
		g.makeParts(parts);
		for (int i = 0; i < parts; ++i) {
			Points part = new Points();
			part.makePoints(partPoints[i]);
			for (int k = 0; k < partPoints[i]; ++k) {
				int rawX = readInt();
				int rawY = readInt();
				int rawZ = 0;
				double x = coordCompress.toX(rawX);
				double y = coordCompress.toY(rawY);
				part.setPoint(k, x * scaleX, y * scaleY, rawZ);
			}
			g.setParts(i, part);
		}
		
		// Z values come after every X/Y pair, so they are filled in by a second pass over the
		// parts already built.
		if (hasZ) {
			for (int i = 0; i < parts; ++i) {
				Points part = g.getPart(i);
				for (int k = 0; k < partPoints[i]; ++k) {
					int rawZ = readInt();
					double z = coordCompress.toZ(rawZ) * scaleZ;
					part.data[k].z = z;
				}
			}
		}
		
		// Recomputes the bounds from the decoded points. The stored envelope that was skipped is
		// not used.
		g.updateEnvelope();
		
		return g;
	}

	// 依赖 CSF 头的属性存取
	public int getCount() {
		// -1 means open() has not yet parsed a header.
		if (header == null)
			return -1;
		return header.recordCount;
	}

	// 缩放（坐标乘以缩放系数），僅支持单独轴向控制和整体控制。
	private double scaleX = 1.0;
	private double scaleY = 1.0;
	private double scaleZ = 1.0;
	/**
	 * The scale applies only to geometry decoded afterwards. Objects already returned keep their
	 * coordinates.
	 */
	public void setScale(double x, double y, double z) {
		scaleX = x;
		scaleY = y;
		scaleZ = z;
	}

	public void setScale(double scale) {
		scaleX = scaleY = scaleZ = scale;
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public double getScaleZ() {
		return scaleZ;
	}

	// 辅助方法
	// The name takes the descriptor's first 64 bytes; a name that fills them has no terminator.
	private static int indexOfTerminator(byte[] array) {
		// Steps by two bytes so that only a whole zero UTF-16 unit ends the name. A five-character
		// name stops at 10.
		for (int i = 0; i < 64; i += 2) {
			byte b1 = array[i];
			byte b2 = array[i + 1];
			if (b1 == 0 && b2 == 0)
				return i;
		}
		return 64;
	}

	/**
	 * Returns the header's stored bounds, unscaled.
	 */
	public Envelope getEnvelope() {
		if (header == null)
			return null;
		Envelope envelope = new Envelope();
		envelope.set(header.minX, header.maxX, header.minY, header.maxY);
		return envelope;
	}
	
	/**
	 * Applies only the X and Y scale factors, the two axes an Envelope holds.
	 */
	public Envelope getScaledEnvelope() {
		if (header == null)
			return null;
		Envelope envelope = new Envelope();
		envelope.set(header.minX * scaleX, header.maxX * scaleX, header.minY * scaleY, header.maxY * scaleY);
		return envelope;
	}
	
	// 打开，读入字段和缓存，成员返回 false 表示失败。
	public boolean open() {
		if (inputStream == null)
			return false;
		int read = 0;
		byte[] headerBytes = new byte[headerSize];
		try {
			read += inputStream.read(headerBytes);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// 读入文件头
		header = CSFHeader.getHeader(headerBytes);
		// Needs the parsed header, so it is built before any geometry can be decoded.
		coordCompress = new CoordCompress(header.originX, header.originY,
				header.scale);
		// 读入字段信息
		fields = new CSFField[header.fieldCount];
		for (int i = 0; i < header.fieldCount; ++i) {
			byte[] fieldBytes = new byte[fieldDescriptorSize];
			try {
				inputStream.read(fieldBytes, 0, fieldDescriptorSize);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			// Bytes 0–63 hold the UTF-16LE name up to its terminator. Bytes 64, 65 and 66 hold the
			// type code, width and decimals.
			String name = new String(fieldBytes, 0, indexOfTerminator(fieldBytes),
					Charset.forName("UTF-16LE"));
			fields[i] = new CSFField(this);
			fields[i].name = name;
			fields[i].typeCode = (char) fieldBytes[64];
			fields[i].width = (char) fieldBytes[65];
			fields[i].decimals = (char) fieldBytes[66];
		}
		// 读入二进制数据
		int capacity = (int)file.length() - headerSize
				- fieldDescriptorSize * header.fieldCount;
		// The buffer size is the file length minus the header and descriptors. For example, a
		// 1000-byte file with 4 fields leaves 1000 − 101 − 268 = 631 bytes.
		data = new byte[capacity];
		try {
			read += inputStream.read(data, 0, capacity);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Closes only the stream. The loaded buffer stays, and record reads work only on that buffer.
	 */
	public void close() throws IOException {
		if (inputStream == null)
			return;
		inputStream.close();
	}

	static class CSFHeader {
		public byte version;
		public short year; // short
		public byte month;
		public byte day;
		public short featureType; // short, CSF 中无用
		public double minX;
		public double maxX;
		public double minY;
		public double maxY;
		public double minZ;
		public double maxZ;
		public double originX;
		public double originY;
		public double scale;
		public double roundOffset; // 无用
		public short headerSize;
		public int recordCount;
		public int fieldCount;
		public int resevered;

		CSFHeader() {
		}

		/**
		 * Reads fixed little-endian fields in order: 1+2+1+1+2 bytes, ten 8-byte doubles, then
		 * 2+4+4+4 bytes. That is exactly the 101 bytes open() supplies.
		 */
		public static CSFHeader getHeader(byte[] data) {
			CSFHeader header = new CSFHeader();
			int pos = 0;
			header.version = data[pos++];
			header.year = (short) LittleEndianByteUtil.toShortSigned(data, pos);
			pos += 2;
			header.month = data[pos++];
			header.day = data[pos++];
			header.featureType = (short) LittleEndianByteUtil
					.toShortSigned(data, pos);
			pos += 2;
			header.minX = LittleEndianByteUtil.toDouble(data, pos);
			pos += 8;
			header.maxX = LittleEndianByteUtil.toDouble(data, pos);
			pos += 8;
			header.minY = LittleEndianByteUtil.toDouble(data, pos);
			pos += 8;
			header.maxY = LittleEndianByteUtil.toDouble(data, pos);
			pos += 8;
			header.minZ = LittleEndianByteUtil.toDouble(data, pos);
			pos += 8;
			header.maxZ = LittleEndianByteUtil.toDouble(data, pos);
			pos += 8;
			header.originX = LittleEndianByteUtil.toDouble(data, pos);
			pos += 8;
			header.originY = LittleEndianByteUtil.toDouble(data, pos);
			pos += 8;
			header.scale = LittleEndianByteUtil.toDouble(data, pos);
			pos += 8;
			header.roundOffset = LittleEndianByteUtil.toDouble(data, pos);
			pos += 8;
			header.headerSize = (short) LittleEndianByteUtil
					.toShortSigned(data, pos);
			pos += 2;
			header.recordCount = CSFReader.readIntAt(data, pos);
			pos += 4;
			header.fieldCount = CSFReader.readIntAt(data, pos);
			pos += 4;
			header.resevered = CSFReader.readIntAt(data, pos);
			pos += 4;
			return header;
		}
	}

	/**
	 * One attribute's descriptor as parsed by open().
	 */
	static class CSFField {
		String name;
		char typeCode;
		char width; // byte
		char decimals; // byte
		final CSFReader reader;

		public CSFField(CSFReader reader) {
			this.reader = reader;
		}
	}

	/**
	 * Per-record values set by readRecord. geometryStart is an index into the reader's buffer.
	 */
	static class CSFRecord {
		public long length;
		public long geometryLength;
		public int geometryStart;
		final CSFReader reader;

		public CSFRecord(CSFReader reader) {
			this.reader = reader;
		}
	
	}
}
