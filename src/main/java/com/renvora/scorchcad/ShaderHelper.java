/*
 * Thin GLES20 wrappers that return a shader or program handle, or 0 after printing the info log
 * and deleting the object when compiling or linking fails; both must run where a GL context is
 * current.
 */
package com.renvora.scorchcad;

import android.opengl.GLES20;

/**
 * Compiles the shaders and links the program that ModelRenderer draws with.
 */
class ShaderHelper {

	static int compileShader(int type, String source) {
		int handle = GLES20.glCreateShader(type);
		// glCreateShader gives 0 on failure, which is returned untouched.
		if (handle != 0) {
			GLES20.glShaderSource(handle, source);
			GLES20.glCompileShader(handle);
			int[] status = new int[1];
			GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, status, 0);
			if (status[0] == 0) {
				System.out.println("Shader compile error: " + GLES20.glGetShaderInfoLog(handle));
				GLES20.glDeleteShader(handle);
				handle = 0;
			}
		}
		return handle;
	}

	static int createAndLinkProgram(int vertexShader, int fragmentShader, String[] attributes) {
		int handle = GLES20.glCreateProgram();
		if (handle != 0) {
			GLES20.glAttachShader(handle, vertexShader);
			GLES20.glAttachShader(handle, fragmentShader);
			for (int i = 0; i < attributes.length; i++) {
				// Locations are bound before linking, where they take effect, so attribute i of
				// the array gets location i.
				GLES20.glBindAttribLocation(handle, i, attributes[i]);
			}
			GLES20.glLinkProgram(handle);
			int[] status = new int[1];
			GLES20.glGetProgramiv(handle, GLES20.GL_LINK_STATUS, status, 0);
			if (status[0] == 0) {
				System.out.println("Program link error: " + GLES20.glGetProgramInfoLog(handle));
				GLES20.glDeleteProgram(handle);
				handle = 0;
			}
		}
		return handle;
	}
}
