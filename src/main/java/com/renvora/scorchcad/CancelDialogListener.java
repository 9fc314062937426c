/*
 * A dialog button handler that does nothing, so pressing the button only closes the dialog.
 */
package com.renvora.scorchcad;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

        final ScorchCADActivity activity;
        
        CancelDialogListener(ScorchCADActivity activity){
            this.activity=activity;
        }
                     
        @Override
	public void onClick(DialogInterface dialog, int whichButton){ 
        //Do Nothing
	}
        
}
