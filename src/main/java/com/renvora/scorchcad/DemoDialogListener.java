/*
 * Dialog item handler that loads the demo at the tapped position and reminds the user that the
 * model still needs compiling.
 */
package com.renvora.scorchcad;

import android.content.DialogInterface;
import android.widget.Toast;

class DemoDialogListener implements DialogInterface.OnClickListener {

        final ScorchCADActivity activity;
        
        DemoDialogListener(ScorchCADActivity activity){
            this.activity=activity;
        }
        
	@Override
	public void onClick(DialogInterface dialog, int item) { 
        // item is the tapped list position, used directly as the demo index.
        activity.loadCodeDemo(item);
        Toast.makeText(activity,"Demo code loaded. Press \"Compile\" button to build model.",Toast.LENGTH_LONG).show(); 
	}
}
