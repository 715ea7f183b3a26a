/*
 * Decodes little-endian byte sequences into ints, shorts, floats, doubles and zero-terminated
 * strings. Integers are read through a ByteBuffer set to LITTLE_ENDIAN; floats and doubles first
 * reverse their bytes with changeEndian and then read them BIG_ENDIAN, which gives the same value.
 * Each method reads from the given offset and expects that many bytes to be present.
 */
package com.cybevia.o2mapmobile.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LittleEndianByteUtil {
	/**
	 * Copies length bytes from offset in reverse order into the start of a new array as long as
	 * rawdata; for offset 2 and length 4, result[0..3] are rawdata[5], [4], [3], [2], and later
	 * bytes stay zero.
	 */
	public static byte[] changeEndian(byte[] rawdata, int offset, int length) {

		byte[] returndata = new byte[rawdata.length];    	
		for ( int i = 0; i < length; i++ ) {
			returndata[i] = rawdata[length + offset - (i+1)];
		}
		return returndata;
	}

	public static int toInt(byte[] rawdata, int offset, int length) {
		ByteBuffer tmpBuffer = ByteBuffer.allocate(4);
		tmpBuffer.order(ByteOrder.LITTLE_ENDIAN);

		// Shorter inputs are zero-padded in the high bytes, so they read as unsigned: 0xFF, 0xFF
		// with length 2 gives 65535.
		if ( length == 4 ) {
			tmpBuffer.put(rawdata, offset, 4);
		} else if ( length == 2 ) {
			byte[] newdata = new byte[4];
			newdata[0] = rawdata[offset];
			newdata[1] = rawdata[offset + 1];
			tmpBuffer.put(newdata);
		} else if ( length == 1 ) {
			byte[] newdata = new byte[4];
			newdata[0] = rawdata[offset];
			tmpBuffer.put(newdata);
		}
		tmpBuffer.flip();
		return tmpBuffer.getInt();    	
	}

	// Signed Int  로 변환
	public static int toShortSigned(byte[] rawdata, int offset) {
		// Unlike toInt with length 2, getShort keeps the sign, so 0xFF, 0xFF gives -1.
		ByteBuffer tmpBuffer = ByteBuffer.allocate(2);
		tmpBuffer.order(ByteOrder.LITTLE_ENDIAN);

		tmpBuffer.put(rawdata, offset, 2);

		tmpBuffer.flip();
		return (int)tmpBuffer.getShort();
	}

	public static float toFloat(byte[] rawdata, int offset) {
		byte[] filecode = changeEndian(rawdata, offset, 4);		     

		ByteBuffer tmpBuffer = ByteBuffer.allocate(4);
		tmpBuffer.order(ByteOrder.BIG_ENDIAN);
		tmpBuffer.put(filecode, 0, 4);
		tmpBuffer.flip();

		return tmpBuffer.getFloat();
	}

	public static double toDouble(byte[] rawdata, int offset) {
		byte[] filecode = changeEndian(rawdata, offset, 8);

		ByteBuffer tmpBuffer = ByteBuffer.allocate(8);
		tmpBuffer.order(ByteOrder.BIG_ENDIAN);
		tmpBuffer.put(filecode, 0, 8);
		tmpBuffer.flip();

		return tmpBuffer.getDouble();
	}
	
	public static String toString(byte[] rawdata, int offset, int length) {
		// Stops at the first zero byte or after length bytes, whichever comes first, and decodes
		// with the platform default charset.
		int realLength = 0;
		for ( int i = 0; i < length; i++ ) {
			if ( rawdata[offset + i] == 0x00 ) break;
			realLength++;
		}
		return new String(rawdata, offset, realLength);
	}
}
