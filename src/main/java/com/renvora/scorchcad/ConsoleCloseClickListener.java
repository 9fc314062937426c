/*
 * Closes the console screen when its close button is clicked.
 */
package com.renvora.scorchcad;

import android.view.View;

class ConsoleCloseClickListener implements View.OnClickListener {

        final ScorchCADConsoleActivity activity;
        
        ConsoleCloseClickListener(ScorchCADConsoleActivity activity){
            this.activity=activity;
        } 
        
	@Override
	public void onClick(View v) {
	    activity.finish();
	}
}
