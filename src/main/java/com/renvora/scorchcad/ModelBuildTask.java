/*
 * Swaps the renderer's model data for a new ClientSideModelData built from nine prepared float
 * arrays. ModelGenerationTask queues it on the GL thread through queueEvent, so the swap does not
 * overlap drawing. On OutOfMemoryError the renderer is left without model data, and a toast is
 * posted to the UI thread.
 */
package com.renvora.scorchcad;

class ModelBuildTask implements Runnable {
	final ModelGenerationTask generator;
	private final float[] surfacePositions;
	private final float[] surfaceNormals;
	private final float[] surfaceColors;
	private final float[] edgePositions;
	private final float[] edgeNormals;
	private final float[] edgeColors;
	private final float[] axisPositions;
	private final float[] axisNormals;
	private final float[] axisColors;
	
	ModelBuildTask(ModelGenerationTask gen, float[] surfacePos, float[] surfaceNorm, float[] surfaceColor, float[] edgePos, float[] edgeNorm, float[] edgeColor, float[] axisPos, float[] axisNorm, float[] axisColor) {
	 generator = gen;
	surfacePositions = surfacePos;
	surfaceNormals = surfaceNorm;
	surfaceColors = surfaceColor;
	edgePositions = edgePos;
	edgeNormals = edgeNorm;
	edgeColors = edgeColor;
	axisPositions = axisPos;
	axisNormals = axisNorm; 
	axisColors = axisColor;
	}
	
	@Override
	public void run() {
		if(ModelRenderer.debugLog) System.out.println("-- Run 2 --");
		// The old model is released and unlinked before the new buffers are allocated, and
		// System.gc asks the runtime to reclaim memory first.
		if (generator.renderer.mModelData != null) {
			if(ModelRenderer.debugLog) System.out.println("mModelData != null;");
			generator.renderer.mModelData.release();
			generator.renderer.mModelData = null;
			if(ModelRenderer.debugLog) System.out.println("mModelData = null;");
		}
		System.gc();
		try{
			generator.renderer.mModelData = new ClientSideModelData( generator.renderer,
					surfacePositions,
					surfaceNormals,
					surfaceColors,
					edgePositions,
					edgeNormals,
					edgeColors,
					axisPositions,
					axisNormals, 
					axisColors);
		} catch (OutOfMemoryError e) {
			if(generator.renderer.mModelData != null){
				generator.renderer.mModelData.release();
				generator.renderer.mModelData = null;
			}
			System.gc();
			// A Toast must be shown from the UI thread, so the notice goes through runOnUiThread.
			generator.renderer.activity.runOnUiThread(new OutOfMemoryToastTask(this));
		}
	}
}
