/*
 * Loads one of six built-in example scripts into the activity, chosen by index. It also clears the
 * current file path and saves.
 */
package com.renvora.scorchcad;

class DemoCodeLoader implements Runnable {

        final ScorchCADActivity activity;
        private final int index;
        
        DemoCodeLoader(ScorchCADActivity activity,int id){
            this.activity=activity;
            this.index=id;
        } 
        
	@Override
	public void run() {
		// Any index outside 0–5 leaves the code empty.
		String code_input="";
        if(index==0)      code_input="cube(6,center=true);";
        else if(index==1) code_input="color(\"red\"){\nsphere(6);\n}";
        else if(index==2) code_input="difference(){\ncube(9,center=true);\ncolor(\"red\"){\nsphere(6);}}";
        else if(index==3) code_input="union(){\ncube(9,center=true);\ncolor(\"red\"){sphere(6);\n}}";
        else if(index==4) code_input="intersection(){\ncube(9,center=true);\ncolor(\"red\"){\nsphere(6);\n}}";
        else if(index==5) code_input="difference(){\ncolor(\"red\"){sphere(6);}\ncube(9,center=true);\n}";
        
        activity.code=code_input;
        // The path is cleared so that saving a demo asks for a new location and does not overwrite
        // the previously opened file.
        activity.filePath="";
        activity.saveRecoveryAndSettings();
	}
}
