/*
 * Asks the activity to show its dialog number 1 when the view is clicked.
 */
package com.renvora.scorchcad;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {

        final ScorchCADActivity activity;
        
        ShowDialogClickListener(ScorchCADActivity activity){
            this.activity=activity;
        }
        
	@Override
	public void onClick(View v) {
            if(activity.debug==true) System.out.println("-- findViewById onClick --");
            // Activity.showDialog uses the id to pick the dialog that the activity builds in
            // onCreateDialog.
            activity.showDialog(1);
            if(activity.debug==true) System.out.println("-- findViewById END! --");
	}
}
