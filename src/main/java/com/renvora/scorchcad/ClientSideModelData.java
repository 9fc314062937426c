/*
 * Holds one model's geometry in direct float buffers and draws it with OpenGL ES 2.0. The
 * constructor has ModelData.createBuffers copy the nine arrays. For faces, edges and axes in turn,
 * draw points the renderer's position, normal and color attribute handles at the matching buffers
 * and issues one glDrawArrays call, using the renderer's vertex counts. Each part is drawn only
 * when its static ModelRenderer flag is on, and the handles must already be looked up, as
 * onDrawFrame does before calling draw.
 */
package com.renvora.scorchcad;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

class ClientSideModelData extends ModelData {
 
	/**
	 * The same renderer that ModelData keeps in its renderer field; it supplies the attribute
	 * handles and vertex counts used by draw.
	 */
	final ModelRenderer renderer2;
    private FloatBuffer surfacePositionBuffer;
    private FloatBuffer surfaceNormalBuffer;
    private FloatBuffer surfaceColorBuffer;
    private FloatBuffer edgePositionBuffer;
    private FloatBuffer edgeNormalBuffer;
    private FloatBuffer edgeColorBuffer;
    private FloatBuffer axisPositionBuffer;
    private FloatBuffer axisNormalBuffer;
    private FloatBuffer axisColorBuffer;

	ClientSideModelData( ModelRenderer mRenderer,float[] surfacePos, float[] surfaceNorm, float[] surfaceColor, float[] edgePos, float[] edgeNorm, float[] edgeColor, float[] axisPos, float[] axisNorm, float[] axisColor) {
		super(mRenderer);
		renderer2 = mRenderer;
		if(ModelRenderer.debugLog) System.out.println("-- ModelDataClientSide 2 --");
	    // createBuffers returns the buffers in argument order, so indexes 0 to 8 match the
	    // surface, edge and axis positions, normals and colors unpacked below.
	    FloatBuffer[] buffers = createBuffers(surfacePos, surfaceNorm, surfaceColor, edgePos, edgeNorm, edgeColor, axisPos, axisNorm, axisColor);
        surfacePositionBuffer = buffers[0];
        surfaceNormalBuffer = buffers[1];
        surfaceColorBuffer= buffers[2];
        edgePositionBuffer= buffers[3];
        edgeNormalBuffer= buffers[4];
        edgeColorBuffer= buffers[5];
        axisPositionBuffer= buffers[6];
        axisNormalBuffer= buffers[7];
        axisColorBuffer= buffers[8];
	}

    /**
     * Draw.
     */
    @Override
    public void draw() {
		if(ModelRenderer.showFaces){
	        // Pass in the position information
			GLES20.glEnableVertexAttribArray(renderer2.mPositionHandle);        
			// Three floats per vertex with stride 0, so the buffer is read as tightly packed x, y,
			// z triples from its current position.
			GLES20.glVertexAttribPointer(renderer2.mPositionHandle, 3, GLES20.GL_FLOAT, false, 
					0, surfacePositionBuffer);
	 
	        // Pass in the normal information
	        GLES20.glEnableVertexAttribArray(renderer2.mNormalHandle);
	        GLES20.glVertexAttribPointer(renderer2.mNormalHandle, 3, GLES20.GL_FLOAT, false, 
	                                0, surfaceNormalBuffer);
	       
	        // Pass in the color information
	        GLES20.glEnableVertexAttribArray(renderer2.mColorHandle);
	        // Colors take four floats per vertex, so with the face count set to positions.length /
	        // 3, the color array needs four floats for every three position floats.
	        GLES20.glVertexAttribPointer(renderer2.mColorHandle, 4, GLES20.GL_FLOAT, false, 
	        		0,surfaceColorBuffer);
	 
	        // Draw the triangle facets
	    	GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, renderer2.mFaceVertexCount);
		}
		//Edges
		if(ModelRenderer.showEdges && edgePositionBuffer != null && edgeNormalBuffer != null && edgeColorBuffer != null){
			 // Pass in the position information
			GLES20.glEnableVertexAttribArray(renderer2.mPositionHandle);        
	        GLES20.glVertexAttribPointer(renderer2.mPositionHandle, 3, GLES20.GL_FLOAT, false,
	        		0, edgePositionBuffer);
	         
	        // Pass in the color information
	        GLES20.glEnableVertexAttribArray(renderer2.mColorHandle);
	        GLES20.glVertexAttribPointer(renderer2.mColorHandle, 4, GLES20.GL_FLOAT, false, 
	        		0, edgeColorBuffer);
	 
	        // Pass in the normal information
	        GLES20.glEnableVertexAttribArray(renderer2.mNormalHandle);
	        GLES20.glVertexAttribPointer(renderer2.mNormalHandle, 3, GLES20.GL_FLOAT, false, 
	                        0, edgeNormalBuffer);
	        
	            
			// GL_LINES pairs vertices, so each two vertices make one edge segment.
			GLES20.glDrawArrays(GLES20.GL_LINES, 0, renderer2.mEdgeVertexCount);
		}
		
		//Axis
		if(ModelRenderer.showAxes && axisPositionBuffer != null && axisNormalBuffer != null && axisColorBuffer != null){
		
			 // Pass in the position information
			GLES20.glEnableVertexAttribArray(renderer2.mPositionHandle);        
	        GLES20.glVertexAttribPointer(renderer2.mPositionHandle, 3, GLES20.GL_FLOAT, false, 
	        	0, axisPositionBuffer);
	         
	        // Pass in the color information
	        GLES20.glEnableVertexAttribArray(renderer2.mColorHandle);
	        GLES20.glVertexAttribPointer(renderer2.mColorHandle, 4, GLES20.GL_FLOAT, false,
	        	0, axisColorBuffer);
	        // Pass in the normal information
	        GLES20.glEnableVertexAttribArray(renderer2.mNormalHandle);
	        GLES20.glVertexAttribPointer(renderer2.mNormalHandle, 3, GLES20.GL_FLOAT, false,  
                0, axisNormalBuffer);
            
			// The axis data from ModelGenerationTask has six vertices, giving three lines from the
			// origin along X, Y and Z.
			GLES20.glDrawArrays(GLES20.GL_LINES, 0, renderer2.mAxisVertexCount);
		}
    }
    
   @Override
   public void release() {
	   if(ModelRenderer.debugLog) System.out.println("-- release --");
	   // limit(0) leaves nothing remaining in the buffer, and nulling the field drops this
	   // object's reference to it.
	   surfacePositionBuffer.limit(0);
	   surfacePositionBuffer = null;
	   surfaceNormalBuffer.limit(0);
	   surfaceNormalBuffer = null;
	   surfaceColorBuffer.limit(0);
	   surfaceColorBuffer = null;
	   edgePositionBuffer.limit(0);
	   edgePositionBuffer = null;
	   edgeNormalBuffer.limit(0);
	   edgeNormalBuffer = null;
	   edgeColorBuffer.limit(0);
	   edgeColorBuffer = null;
    }

}
