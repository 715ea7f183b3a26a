package com.cybevia.o2mapmobile.shape;

import com.cybevia.o2mapmobile.util.LittleEndianByteUtil;

public class CSFReader$CSFHeader {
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

	CSFReader$CSFHeader() {
	}

	public static CSFReader$CSFHeader getHeader(byte[] data) {
		CSFReader$CSFHeader header = new CSFReader$CSFHeader();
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
