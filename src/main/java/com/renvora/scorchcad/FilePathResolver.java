/*
 * Finds a file by trying a fixed series of locations in order and keeps the first one that exists.
 * It checks the name as given, then relative to a context directory, then OpenSCAD and
 * OpenSCAD/libraries under external storage, then the storage root. path stays null if none exist,
 * so callers must check it.
 */
package com.renvora.scorchcad;

import android.os.Environment;

import java.io.File;

public class FilePathResolver {
	
    public String path=null;

    FilePathResolver(String local_path,String context_path){
        path=null;
        String androidExternalRoot= Environment.getExternalStorageDirectory().getAbsolutePath();
        
        //If include path is absolute path, try opening directly.
        File file = new File(local_path);
        // Covers absolute paths and paths relative to the process working directory.
        if(file.exists()) path=local_path;

        //If local file exists, try opening.
        if(path == null)
        {
            // For "gear.scad" with context "/sdcard/proj", this tries "/sdcard/proj/gear.scad".
            String new_path=context_path+"/"+local_path;
            file = new File(new_path);
            if(file.exists()) path=new_path;
        }
        
        //Try "OpenSCAD" path.
        if(path == null)
        {

             String new_path=androidExternalRoot+"/"+"OpenSCAD/"+local_path;
             file = new File(new_path);
             if(file.exists()) path=new_path;
        }
        
        //Try "OpenSCAD/libraries" path.
        if(path == null)
        {

             String new_path=androidExternalRoot+"/"+"OpenSCAD/libraries/"+local_path;
             file = new File(new_path);
             if(file.exists()) path=new_path;
        }
        
        //Lastly try the external storage root.
        if(path == null)
        {
             
             String new_path=androidExternalRoot+"/"+local_path;
             file = new File(new_path);
             if(file.exists()) path=new_path;
        }
    }
}
