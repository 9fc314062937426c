package com.renvora.scorchcad;

/**
 * Passes every message to the activity's saveCodeToFile as its argument.
 */
class ConsoleWriter implements MessageListener {

	final ScorchCADActivity activity;
	
	ConsoleWriter(ScorchCADActivity activity){
		this.activity=activity;
	}
	@Override
	public void write(String text) {
		activity.saveCodeToFile(text);        
	}

}
