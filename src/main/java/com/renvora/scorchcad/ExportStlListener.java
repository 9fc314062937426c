package com.renvora.scorchcad;

class ExportStlListener implements MessageListener {

	final ScorchCADActivity activity;
	
	ExportStlListener(ScorchCADActivity activity){
		this.activity=activity;
	}
	@Override
	public void write(String log_text) {
		activity.compileSource(log_text);
		activity.onFileChosen(log_text);
	}

}
