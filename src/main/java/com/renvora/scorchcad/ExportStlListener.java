/*
 * Receives a chosen path and calls compileSource and then onFileChosen on the activity with it, in
 * that order.
 */
package com.renvora.scorchcad;

class ExportStlListener implements MessageListener {

	final ScorchCADActivity activity;
	
	ExportStlListener(ScorchCADActivity activity){
		this.activity=activity;
	}
	@Override
	public void write(String path) {
		activity.compileSource(path);
		activity.onFileChosen(path);
	}

}
