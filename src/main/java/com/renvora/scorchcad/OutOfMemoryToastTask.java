/*
 * Shows a long toast on the UI thread after building the model buffers runs out of memory,
 * reaching the activity through the build task.
 */
package com.renvora.scorchcad;

import android.widget.Toast;

class OutOfMemoryToastTask implements Runnable {

	final ModelBuildTask uploadTask;
	
	OutOfMemoryToastTask( ModelBuildTask mUploadTask ){
		uploadTask = mUploadTask;
	}
	
	@Override
	public void run(){
		if(ModelRenderer.debugLog) System.out.println("Out of memory --1--");
		Toast.makeText(uploadTask.generator.renderer.activity, ("Out of memory;"), Toast.LENGTH_LONG).show();
	}
}
