package com.cybevia.o2mapmobile.shape;

public class CSFReader$CSFField {
	String name;
	char typeCode;
	char width; // byte
	char decimals; // byte
	final CSFReader reader;

	public CSFReader$CSFField(CSFReader reader) {
		this.reader = reader;
	}
}
