/*
 * Opens the code editor activity when its button is clicked.
 */
package com.renvora.scorchcad;

import android.content.Intent;
import android.view.View;

class OpenEditorClickListener implements View.OnClickListener {

        final ScorchCADActivity activity;
        
        OpenEditorClickListener(ScorchCADActivity activity){
            this.activity=activity;
        } 
        
	@Override
	public void onClick(View v) {
            if(activity.debug) System.out.println("-- OPEN EDITOR BUTTON --");
            Intent editorIntent = new Intent(v.getContext(), EditorActivity.class);
            // Request code 0 is the same one the console button uses.
            activity.startActivityForResult(editorIntent, 0);
	}
        
}
