package com.renvora.scorchcad;

import android.opengl.Matrix;

/**
 * Builds the vertex arrays for a model on the executor thread, then hands them to the GL thread to
 * become buffers.
 */
class ModelGenerationTask implements Runnable {
	
	final ModelRenderer renderer;
	CadModel model;
	
	ModelGenerationTask( ModelRenderer mRenderer, CadModel mModel, int action){
		renderer = mRenderer;
		if(ModelRenderer.debugLog) System.out.println("-- GenDataRunnable --");
		model = mModel;
	}
	
	@Override
	public void run(){
		if(ModelRenderer.debugLog) System.out.println("-- Run --");
		try {
			// Model bounds; the offsets move the model to the origin.
			renderer.mBounds = model.getBounds();
	 		// Negating the first three bounds moves that point to the origin. For example, bounds
	 		// (5, -2, 0, 20) give offsets (-5, 2, -0).
	 		float[] offsets = {(float) -renderer.mBounds[0], (float) -renderer.mBounds[1], (float) -renderer.mBounds[2]}; 
	 	    
	 	    
			// The view half-height and depth both equal the model size, bounds[3].
			renderer.mViewScale = (float) renderer.mBounds[3];
			renderer.mViewDepth= renderer.mViewScale;
			
			
			//Generate model data
			if(ModelRenderer.debugLog) System.out.println("GenDataRunnable - RUN()");
			if(ModelRenderer.debugLog) System.out.println("GenDataRunnable - W1");		
			float[] facePositions = model.getFacePositions(offsets);
			
			if(ModelRenderer.debugLog) System.out.println("GenDataRunnable - W2");
			float[] faceColors = model.getFaceColors(); 
			
			if(ModelRenderer.debugLog) System.out.println("GenDataRunnable - W3");
			float[] faceNormals = model.getFaceNormals();
			
			if(ModelRenderer.debugLog) System.out.println("GenDataRunnable - W4");
			float[] edgePositions = model.getEdgePositions(offsets);
			
			if(ModelRenderer.debugLog) System.out.println("GenDataRunnable - W5");
			float[] edgeColors = model.getEdgeColors(); 
			
			if(ModelRenderer.debugLog) System.out.println("GenDataRunnable - W6");
			float[] edgeNormals = model.getEdgeNormals();
			
			if(ModelRenderer.debugLog) System.out.println("GenDataRunnable - W7");
			
			// Axis buffer
			float[] axisPositions;
			if(ModelRenderer.debugLog) System.out.println("GenDataRunnable - AXIS");
			// Each axis runs bounds[3] long from the offset point, which is where the model's
			// original origin lands after shifting.
			float x0 = offsets[0];
			float y0 = offsets[1];
			float z0 = offsets[2];
			float x = offsets[0] +  (float) renderer.mBounds[3];
			float y = offsets[1] +  (float) renderer.mBounds[3];
			float z = offsets[2] +  (float) renderer.mBounds[3];
			//  X, Y, Z
			final float shade = (float) Math.sqrt(1f/3f);
			// Colors are RGBA per vertex. Each axis uses sqrt(1/3), about 0.577, in its own
			// channel, with alpha 0 at the start and 0.5 at the end.
			final float[] axisColorData = {shade,0,0,0, shade,0,0,0.5f, 0,shade,0,0, 0,shade,0,0.5f, 0,0,shade,0, 0,0,shade,0.5f};
			final float[] axisNormalData = {1,1,1, 1,1,1, 1,1,1, 1,1,1, 1,1,1, 1,1,1};
			// Six vertices form three line pairs (X, Y, Z), matching the six colors and six
			// normals.
			float[] axisPos = {x0,y0,z0, x,y0,z0, x0,y0,z0, x0,y,z0, x0,y0,z0, x0,y0,z};
			float[] axisNorm = axisNormalData;
			float[] axisColor = axisColorData;		
			if(ModelRenderer.debugLog) System.out.println("GenDataRunnable - EDN AXIS");					
			axisPositions = axisPos;
			
			// Each position is three floats, so counts are length/3, and the axis count is 6.
			renderer.mFaceVertexCount = facePositions.length/3;
			renderer.mEdgeVertexCount = edgePositions.length/3;
			renderer.mAxisVertexCount = axisPositions.length/3;
			if(ModelRenderer.debugLog) System.out.println("GenDataRunnable - Z");
			
			// Position the eye behind the origin.
			final float eyeX_PrePan = -0;
			final float eyeY_PrePan = -0;
	        // The eye sits 10 model sizes out on +Z, looking at the origin with +Y up.
	        final float eyeZ_PrePan = -0 + ((float) renderer.mBounds[3])*10f;
	    	
	        
			// Pan resets with each new model.
			renderer.mPanX = 0;
			renderer.mPanY = 0;
	        // We are looking toward the distance
	        final float lookX = 0.0f;
	        final float lookY = 0.0f;
	        final float lookZ = 0.0f;
	        // Set our up vector. This is where our head would be pointing were we holding the camera.
	        final float upX = 0.0f;
	        final float upY = 1.0f;
	        final float upZ = 0.0f;
	        // Set the view matrix. This matrix can be said to represent the camera position.
	        // NOTE: In OpenGL 1, a ModelView matrix is used, which is a combination of a model and
	        // view matrix. In OpenGL 2, we can keep track of these matrices separately if we choose.
	        // Built aside and swapped in whole, so the render thread never reads a half-written one.
	        float[] viewMatrix = new float[16];
	        Matrix.setLookAtM(viewMatrix, 0, eyeX_PrePan, eyeY_PrePan, eyeZ_PrePan, lookX, lookY, lookZ, upX, upY, upZ);
	        renderer.mViewMatrix = viewMatrix;


			// The buffer swap goes through queueEvent onto the GL thread, so it never overlaps
			// onDrawFrame. Arguments run in positions, normals, colors order, so faceNormals comes before
			// faceColors.
			renderer.surfaceView.queueEvent(new ModelBuildTask(this,facePositions,faceNormals,faceColors,edgePositions,edgeNormals,edgeColors,axisPositions,axisNorm,axisColor));
		} catch (OutOfMemoryError e) {
			System.gc();
			renderer.activity.runOnUiThread(new OutOfMemoryLogTask(this));
		}
		// Drawing is re-enabled whether generation succeeded or ran out of memory.
		ModelRenderer.sDrawEnabled = true;
	}
	
	
}
