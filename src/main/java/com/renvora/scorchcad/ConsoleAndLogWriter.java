package com.renvora.scorchcad;

class ConsoleAndLogWriter implements MessageListener {

	final ScorchCADActivity activity;
	
	ConsoleAndLogWriter(ScorchCADActivity activity){
		this.activity=activity;
	}
	@Override
	public void write(String log_text) {
		activity.compileSource(log_text);
		activity.onFileChosen(log_text);
	}

}
