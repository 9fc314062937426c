/*
 * Calls compileModel on the ScorchCADActivity on every click of the attached view, printing a
 * trace line first when its debug flag is on.
 */
package com.renvora.scorchcad;

import android.view.View;

class CompileClickListener implements View.OnClickListener {

        final ScorchCADActivity activity;
        
        CompileClickListener(ScorchCADActivity activity){
            this.activity=activity;
        }
        
	@Override
	public void onClick(View v) {
        if(activity.debug==true) System.out.println("-- MenuButton onClick --");
		activity.compileModel();
	}
}
