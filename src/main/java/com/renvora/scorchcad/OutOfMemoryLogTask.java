/*
 * Runs on the UI thread after model generation runs out of memory; it only prints a debug line.
 */
package com.renvora.scorchcad;

class OutOfMemoryLogTask implements Runnable {

	final ModelGenerationTask generateTask;
	
	OutOfMemoryLogTask( ModelGenerationTask mGenerateTask  ){
		generateTask = mGenerateTask;
	}
	
	@Override
	public void run(){
		if(ModelRenderer.debugLog) System.out.println("Out of memory --2--");
	}
}
