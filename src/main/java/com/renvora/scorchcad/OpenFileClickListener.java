/*
 * Shows the open-file chooser; if a file is already open, it starts in that file's directory.
 */
package com.renvora.scorchcad;

import android.view.View;

class OpenFileClickListener implements View.OnClickListener {

        final ScorchCADActivity activity;
        
        OpenFileClickListener(ScorchCADActivity activity){
            this.activity=activity;
        } 
        
	@Override
	public void onClick(View v) {
            if(activity.debug) System.out.println("-- OPEN BUTTON --");
            // No file open yet, so the chooser opens at its default location.
            if(activity.filePath.equals("")) {
            	activity.openChooser.show();
            } else {
        	int index=activity.filePath.lastIndexOf("/");
        	// Drops the file name: "/sdcard/models/part.scad" gives "/sdcard/models".
        	String path=activity.filePath.substring(0, index);
        	activity.openChooser.defaultName="";
            	activity.openChooser.show(path);
            }
	}
}
