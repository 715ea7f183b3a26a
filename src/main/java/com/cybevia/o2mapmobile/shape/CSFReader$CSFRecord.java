package com.cybevia.o2mapmobile.shape;

public class CSFReader$CSFRecord {
	public long length;
	public long geometryLength;
	public int geometryStart;
	final CSFReader reader;

	public CSFReader$CSFRecord(CSFReader reader) {
		this.reader = reader;
	}
	
}
