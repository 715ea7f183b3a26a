/*
 * Builds an OpenGL ES 2.0 program the first time it is needed, from vertex and fragment sources
 * that subclasses supply. The program field records the state: 0 means not yet built, -1 means a
 * source was missing, and a positive value means linked. setupShader compiles, links and activates
 * the program once and registers it with DrawableShaderFactory; later calls only make it current
 * again. resetContext returns every id to 0, so the next setupShader call builds the program from
 * scratch.
 */
package com.cybevia.o2mapmobile.drawable;

import android.opengl.GLES20;

import com.cybevia.o2mapmobile.DrawContext;

import java.nio.IntBuffer;

public abstract class DrawableShader {
	/**
	 * 0 means not yet built, -1 means setup failed for good, and a positive value is a linked GL
	 * program id.
	 */
	private int program;
	private int vertexShader;
	private int fragmentShader;
	
	public int getProgram() {
		return program;
	}

	public int getVertexShader() {
		return vertexShader;
	}

	public int getFragmentShader() {
		return fragmentShader;
	}

	public DrawableShader() {
		// EMPTY
	}

	public DrawableShader(int program, int vertexShader, int fragmentShader) {
		this.program = program;
		this.vertexShader = vertexShader;
		this.fragmentShader = fragmentShader;
	}
	
	private void setIds(int program, int vertexShader, int fragmentShader) {
		this.program = program;
		this.vertexShader = vertexShader;
		this.fragmentShader = fragmentShader;
	}

	protected abstract String getVertexSource();
	protected abstract String getFragmentSource();
	
	public final boolean setupShader(DrawContext context) {
		if (program == 0) {
			String vertexShaderCode = getVertexSource();
			// Setting -1 makes every later call return false without trying again, until
			// resetContext.
			if (vertexShaderCode == null) { setIds(-1, 0, 0); return false; }
			int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
			GLES20.glShaderSource(vertexShader, vertexShaderCode);
			GLES20.glCompileShader(vertexShader);
			IntBuffer buffer = IntBuffer.allocate(1);
			GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, buffer);
			// A status other than 1 (GL_TRUE) only prints the compiler log; setup still goes on to
			// link.
			if (buffer.get() != 1) {
				System.out.println(GLES20.glGetShaderInfoLog(vertexShader));
			}
			
			String fragmentShaderCode = getFragmentSource();
			// The vertex shader that was already compiled is deleted so it is not left behind when
			// setup stops.
			if (fragmentShaderCode == null) { GLES20.glDeleteShader(vertexShader); setIds(-1, 0, 0); return false; }
			int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
			GLES20.glShaderSource(fragmentShader, fragmentShaderCode);
			GLES20.glCompileShader(fragmentShader);
			buffer = IntBuffer.allocate(1);
			GLES20.glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS, buffer);
			if (buffer.get() != 1) {
				System.out.println(GLES20.glGetShaderInfoLog(fragmentShader));
			}
			
			int program = GLES20.glCreateProgram();
			GLES20.glAttachShader(program, vertexShader);
			GLES20.glAttachShader(program, fragmentShader);
			GLES20.glLinkProgram(program);
			
			// The new program is made current at once, which is what DrawableObject.draw expects
			// after a successful setup.
			GLES20.glUseProgram(program);
			
			setIds(program, vertexShader, fragmentShader);
			DrawableShaderFactory.registerShader(this);
			return true;
		} else if (program > 0) {
			GLES20.glUseProgram(program);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Unbinds by making program 0 current; the ids are kept, so the next setupShader call only
	 * reactivates.
	 */
	public final boolean releaseShader(DrawContext context) {
		if (program > 0) {
			GLES20.glUseProgram(0);
			return true;
		}
		
		return false;
	}
	
	public final void resetContext() {
		program = 0;
		vertexShader = 0;
		fragmentShader = 0;
	}
}
