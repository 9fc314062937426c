/*
 * Clears the editor when its dialog button is pressed: it resets the code to the default text,
 * drops the current file path, saves, and confirms with a toast.
 */
package com.renvora.scorchcad;

import android.content.DialogInterface;
import android.widget.Toast;

class ClearEditorListener implements DialogInterface.OnClickListener {

        final ScorchCADActivity activity;
        
        ClearEditorListener(ScorchCADActivity activity){
            this.activity=activity;
        }
        
               
   	@Override
	public void onClick(DialogInterface dialog, int whichButton)
	{ 
		// With an empty path, SaveClickListener opens the save chooser instead of overwriting the
		// old file.
		activity.filePath="";
		activity.code=ScorchCADActivity.defaultCode;
		activity.saveRecoveryAndSettings();
	 	Toast.makeText(activity,"Code Editor Cleared.",Toast.LENGTH_SHORT).show(); 
	}
}
