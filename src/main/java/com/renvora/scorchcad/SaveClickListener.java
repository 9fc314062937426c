/*
 * Saves to the current file, or asks where to save if none is set.
 */
package com.renvora.scorchcad;

import android.view.View;

class SaveClickListener implements View.OnClickListener {

        final ScorchCADActivity activity;
        
        SaveClickListener(ScorchCADActivity activity){
            this.activity=activity;
        }
    
	@Override
	public void onClick(View v) {
            if(activity.debug) System.out.println("-- SAVE BUTTON --");
            if(activity.filePath.equals("")) {
            	activity.saveScadChooser.show();
            } else {
                // Writes straight to the known path with no prompt.
                activity.saveCodeToFile(activity.filePath);
            }
	}
}
