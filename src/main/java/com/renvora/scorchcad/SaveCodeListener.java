/*
 * Connects a FileChooser to ScorchCADActivity, so the path it hands on reaches saveCodeToFile
 * unchanged.
 */
package com.renvora.scorchcad;

/**
 * Passes every message to the activity's saveCodeToFile as its argument.
 */
class SaveCodeListener implements MessageListener {

	final ScorchCADActivity activity;
	
	SaveCodeListener(ScorchCADActivity activity){
		this.activity=activity;
	}
	@Override
	public void write(String text) {
		activity.saveCodeToFile(text);        
	}

}
