/*
 * Reads little-endian binary values and text lines from a wrapped InputStream. Every fixed-size
 * read goes through readIntoBuffer, which loops until the requested byte count arrives, so a short
 * read from the stream never yields a partial value; end of stream or an I/O failure surfaces as a
 * RuntimeException. Scalar reads decode through per-instance scratch arrays, which calls on one
 * instance share. The array readers call the scalar readers once per element. The buffer variants
 * fill direct buffers in native byte order.
 */
package com.cybevia.o2mapmobile.util;

import android.util.Log;

import com.cybevia.o2mapmobile.Configuration;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.apache.http.util.ByteArrayBuffer;

public class InputStreamWrapper {

	/**
	 * Scratch arrays reused by every scalar read; intBuffer also holds the single byte that
	 * readBoolean reads.
	 */
	byte[] intBuffer;
	byte[] floatBuffer;
	byte[] doubleBuffer;


	public InputStreamWrapper(InputStream is) {
		stream = is;
		intBuffer = new byte[4];
		floatBuffer = new byte[4];
		doubleBuffer = new byte[8];
	}

	public void close() throws IOException{
		if ( stream != null ) stream.close();
	}

	/**
	 * Reads until size bytes are in the buffer and returns size. The end of the stream before that,
	 * or a failed read, throws a RuntimeException.
	 */
	private int readIntoBuffer(byte[] buffer, int size) {
		int readSize = 0;
		try {
			while (readSize < size) {
				// read may return fewer bytes than asked, so the offset and remaining count
				// advance on each pass; size 8 delivered as reads of 3 and 5 ends with readSize 8.
				int read = stream.read(buffer, readSize, size - readSize);
				if (read < 0)
					throw new EOFException();
				readSize += read;
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return readSize;
	}

	/**
	 * Fills the first size bytes of the caller's buffer, which must hold at least size bytes.
	 */
	public int readBytes(byte[] buffer, int size) {
		return readIntoBuffer(buffer, size);
	}

	public boolean readBoolean() {
		readIntoBuffer(intBuffer, 1);
		// Any nonzero byte counts as true.
		if ( intBuffer[0] == 0x00 ) {
			return false;
		}
		return true;
	}

	public int readInt() {
		readIntoBuffer(intBuffer, 4);
		int intvalue = LittleEndianByteUtil.toInt(intBuffer, 0, 4);
		return intvalue;
	}

	public float readFloat() {
		readIntoBuffer(floatBuffer, 4);
		return LittleEndianByteUtil.toFloat(floatBuffer, 0);
	}

	public double readDouble() {
		readIntoBuffer(doubleBuffer, 8);
		return LittleEndianByteUtil.toDouble(doubleBuffer, 0);
	}

	public int[] readInt(int size) {
		int[] intbuffer = new int[size];
		for ( int i = 0; i < size; i++ ) {
			intbuffer[i] = this.readInt();
		}
		return intbuffer;
	}

	public ShortBuffer readIntAsShortBuffer(int size) {
		// Each 4-byte int from the stream is narrowed to a 2-byte short, so size ints need size*2
		// bytes; values outside the short range keep only their low 16 bits, e.g. 70000 becomes
		// 4464.
		int datasize = size * 2;
		ByteBuffer bb = ByteBuffer.allocateDirect(datasize);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer sb = bb.asShortBuffer();

		for ( int i = 0; i < size; i++ ) {
			sb.put((short)this.readInt());
		}
		// flip sets the limit to the count written and the position to 0, so readers see exactly
		// size values.
		sb.flip();
		return sb;
	}

	public float[] readFloat(int size) {
		float[] floatbuffer = new float[size];
		for ( int i = 0; i < size; i++ ) {
			floatbuffer[i] = this.readFloat();
		}
		return floatbuffer;
	}

	public FloatBuffer readFloatAsFloatBuffer(int size) {
		// Each float takes 4 bytes in the direct buffer.
		int datasize = size * 4;
		ByteBuffer bb = ByteBuffer.allocateDirect(datasize);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer sb = bb.asFloatBuffer();

		for ( int i = 0; i < size; i++ ) {
			sb.put(this.readFloat());
		}
		sb.flip();
		return sb;
	}

	public double[] readDouble(int size) {
		double[] doublebuffer = new double[size];
		for ( int i = 0; i < size; i++ ) {
			doublebuffer[i] = this.readDouble();
		}
		return doublebuffer;
	}

	/**
	 * Reads one byte at a time until CR or LF ends a non-empty line. CR or LF bytes met before any
	 * text are skipped, so blank lines never give an empty string, and the LF of a CRLF pair is
	 * skipped by the next call. Returns null when the stream ends with nothing read.
	 */
	public String readLine() {

		byte[] newlBytes = ("\r").getBytes();
		byte newl = newlBytes[0];
		byte[] n2Bytes = ("\n").getBytes();
		byte n2 = n2Bytes[0];

		ByteArrayBuffer buff = new ByteArrayBuffer(1024);

		try {

			int reads = -1;

			while ((reads = stream.read()) != -1) {

				if (reads == newl || reads == n2) {

					if (buff.length() > 0) {
						break;
					}
				} else {
					// read returns 0 to 255, so each byte value is kept.
					buff.append((char)reads);  
				}
			}
		}
		catch (Exception ex) {}

		if (buff.length() > 0) {
			String line = null;
			try {
				line = new String(buff.toByteArray(),"MS949");
			} catch (Exception e) {
				// If decoding fails, line stays null, so the caller gets null just as at end of
				// stream.
				Log.e(Configuration.TAG, "Unsupported Encoding");
			}
			return line;  
		}
		else {
			return null;
		}
	}

	/**
	 * All reads go straight to this stream; close closes it.
	 */
	private InputStream stream;
}
