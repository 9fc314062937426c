/*
 * Base for model geometry that the renderer can draw and release; subclasses supply draw and
 * release and receive the renderer through the constructor. createBuffers turns nine float arrays
 * into direct FloatBuffers that OpenGL ES can read from native memory, and ClientSideModelData
 * fills its buffers this way.
 */
package com.renvora.scorchcad;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Represents the model data that we draw.
 */
abstract class ModelData {
	
	final ModelRenderer renderer;
	
	ModelData( ModelRenderer mRenderer ) {
		renderer = mRenderer;
	}
	
    abstract void draw();
    abstract void release();

     
    // Direct buffers in native byte order (4 bytes per float).
    FloatBuffer[] createBuffers(float[] surfacePositions, float[] surfaceNormals, float[] surfaceColors, float[] edgePositions, float[] edgeNormals, float[] edgeColors, float[] axisPositions, float[] axisNormals, float[] axisColors) {
         if(ModelRenderer.debugLog) System.out.println("-- getBuffers 2--");
    	 // Each buffer is sized length * 4 bytes, so an array of 9 floats gives 36 bytes; a null
    	 // array throws NullPointerException here.
    	 FloatBuffer f1 = ByteBuffer.allocateDirect(surfacePositions.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
         f1.put(surfacePositions);
         // put leaves the position at the end; resetting it to 0 makes glVertexAttribPointer read
         // from the first float.
         f1.position(0);
         FloatBuffer f2 = ByteBuffer.allocateDirect(surfaceNormals.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
         f2.put(surfaceNormals);
         f2.position(0);
         FloatBuffer f3 = ByteBuffer.allocateDirect(surfaceColors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
         f3.put(surfaceColors);
         f3.position(0);
         FloatBuffer f4 = ByteBuffer.allocateDirect(edgePositions.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
         f4.put(edgePositions);
         f4.position(0);
         FloatBuffer f5 = ByteBuffer.allocateDirect(edgeNormals.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
         f5.put(edgeNormals);
         f5.position(0);
         FloatBuffer f6 = ByteBuffer.allocateDirect(edgeColors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
         f6.put(edgeColors);
         f6.position(0);
         FloatBuffer f7 = ByteBuffer.allocateDirect(axisPositions.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
         f7.put(axisPositions);
         f7.position(0);
         FloatBuffer f8 = ByteBuffer.allocateDirect(axisNormals.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
         f8.put(axisNormals);
         f8.position(0);
         FloatBuffer f9 = ByteBuffer.allocateDirect(axisColors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
         f9.put(axisColors);
         f9.position(0);
 		
         // Callers unpack this array by index, so its order is fixed: surface, edge, then axis,
         // each as positions, normals, colors.
         return new FloatBuffer[]{f1,f2,f3,f4,f5,f6,f7,f8,f9} ;
    }
 
}
