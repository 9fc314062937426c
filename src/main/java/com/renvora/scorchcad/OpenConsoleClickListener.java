/*
 * Opens the console activity when its button is clicked.
 */
package com.renvora.scorchcad;

import android.content.Intent;
import android.view.View;

class OpenConsoleClickListener implements View.OnClickListener {

        final ScorchCADActivity activity;
        
        OpenConsoleClickListener(ScorchCADActivity activity){
            this.activity=activity;
        } 
        
	@Override
	public void onClick(View v) {
            if(activity.debug) System.out.println("-- OPEN CONSOLE BUTTON --");
            Intent log_intent = new Intent(v.getContext(), ScorchCADConsoleActivity.class);
            // Request code 0 is the same one the editor button uses.
            activity.startActivityForResult(log_intent, 0);
	}
        
}
