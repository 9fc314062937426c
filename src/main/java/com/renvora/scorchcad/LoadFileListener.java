/*
 * Connects a FileChooser to ScorchCADActivity, so the chosen path reaches loadFile.
 */
package com.renvora.scorchcad;

/**
 * Passes every message to the activity's loadFile as its argument.
 */
class LoadFileListener implements MessageListener {

	final ScorchCADActivity activity;
	
	LoadFileListener(ScorchCADActivity activity){
		this.activity=activity;
	}
	@Override
	public void write(String text) {
		activity.loadFile(text);
	}

}
