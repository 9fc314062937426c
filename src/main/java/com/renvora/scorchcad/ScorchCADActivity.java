/*
 * Main screen: hosts a GL surface view with a model renderer, plus buttons and menus for demos,
 * compiling, opening, saving, exporting and display toggles. Static fields hold the current
 * source, its file path and the cursor, and the editor activity shares them. On create it restores
 * the code and settings from two private files. Then, only if the device reports OpenGL ES 2.0, it
 * wires the renderer and buttons and loads any file or content URI from the launching intent.
 * Saves and loads call saveRecoveryAndSettings, so the next launch starts from the latest code,
 * path and toggles.
 */
package com.renvora.scorchcad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Scanner;

public class ScorchCADActivity extends Activity {
	/**
	 * Shared state: code starts as defaultCode until recovery or a load replaces it, and an empty
	 * filePath means no file is associated, so saving asks for a name.
	 */
	public static String 
		filePath="",
		defaultCode="//Enter OpenSCAD code here.\n echo(\"Version:\",version());\n",
		
		code = defaultCode,
		recoveryFileName = "ScorchCAD.scad",
		settingsFileName = "ScorchCADsettings.scad",
		statusMessage="Messages will be displayed here after executing a model.";
	
	public static int cursorPosition=0;
	
	private ScorchCADGLSurfaceView glView;
	public DisplayMetrics metrics ;
	public ScadSupport sceneState = new ScadSupport();
	public ModelRenderer renderer;

	boolean debug=false;
	
	/**
	 * Each chooser hands its chosen name to its own listener; the default names are filled in by
	 * onCreate.
	 */
	FileChooser saveScadChooser =
			new FileChooser(this, "FileSave", new SaveCodeListener(this));
	FileChooser saveStlChooser =
			new FileChooser(this, "FileSave", new ExportStlListener(this));
	FileChooser openChooser = 
			new FileChooser(this, "FileOpen", new LoadFileListener(this));
	
	/**
	 * queueEvent runs the loader on the GL rendering thread rather than the UI thread.
	 */
	void loadCodeDemo(int demoIndex){
		if(debug)System.out.println("-- setMinSetting --");
		glView.queueEvent(new DemoCodeLoader(this,demoIndex));
	}

	/**
	 * Starts a new BuildTask on each call, with an empty string argument here and the given string
	 * in compileSource.
	 */
	public void compileModel(){
		BuildTask task = new BuildTask (this);
		task.execute("");
	}

	public void compileSource(String string){
		BuildTask task = new BuildTask (this);
		task.execute(string);
	}
	
	/**
	 * Writes the code to the recovery file and five LABEL:value lines, such as "AXIS:true", to the
	 * settings file, both UTF-8 in app-private storage, replacing earlier contents. onCreate
	 * parses these same labels back.
	 */
	public void saveRecoveryAndSettings(){
		String fileName=recoveryFileName;
		String code=ScorchCADActivity.code;
		FileOutputStream oStream = null;
		try {
			oStream = openFileOutput(fileName, MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			if(debug)System.out.println("Unable to write recovery file.");
		}
		
		try {
			oStream.write(code.getBytes("UTF-8"));
		} catch (IOException e) {
			System.out.println("Unable to write recovery file.");
		}
		
		try {
			oStream.close();
		} catch (IOException e) {
		}
		
		
		fileName=settingsFileName;
		try {
			oStream = openFileOutput(fileName, MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			if(debug)System.out.println("Unable to write settings file.");
		}
		
		try {
			oStream.write(("NAME:"+filePath+"\n").getBytes("UTF-8"));
			oStream.write(("AXIS:"+ModelRenderer.showAxes+"\n").getBytes("UTF-8"));
			oStream.write(("LINES:"+ModelRenderer.showEdges+"\n").getBytes("UTF-8"));
			oStream.write(("SURFS:"+ModelRenderer.showFaces+"\n").getBytes("UTF-8"));
			oStream.write(("AUTO_COMPLETE:"+EditorActivity.autoComplete+"\n").getBytes("UTF-8"));
			
		} catch (IOException e) {
			System.out.println("Unable to write settings file.");
		}
		
		try {
			oStream.close();
		} catch (IOException e) {
		}
		

	}
	
	/**
	 * FileWriter uses the platform default charset. Only after a successful write are the path and
	 * the private copies updated, so NAME then points at the new file; on failure the path is
	 * unchanged.
	 */
	public void saveCodeToFile(String fileName ){
		
		String code=ScorchCADActivity.code;
		
		BufferedWriter oStream = null;
		try {
			oStream = new BufferedWriter (new FileWriter(fileName));
		    oStream.write(code);
		    oStream.close();
		    Toast.makeText(this, "Saved File: "+fileName, Toast.LENGTH_LONG).show();
			ScorchCADActivity.filePath=fileName;
			saveRecoveryAndSettings();
		} catch (IOException e) {
			Toast.makeText(this, "Save Failed!!"+fileName, Toast.LENGTH_LONG).show();
		}
		
	}

	public void onFileChosen(String fileName){
	}
	
	@SuppressLint("DefaultLocale")
	public void loadFile(String file){
		
		
		String ext="";
		// Extension is the text after the last dot, upper-cased; a leading dot or no dot leaves it
		// empty and the file is read as source text.
		int index=file.lastIndexOf('.');
		if(index>0){
			ext=file.substring(index+1).toUpperCase(Locale.US);
		}
		
		// STL and DXF files are not read here; the code becomes an import statement, wrapped in
		// linear_extrude for DXF, and is compiled at once. The path is cleared so saving asks for
		// a new name.
		if(ext.equals("STL")){
			ScorchCADActivity.code="import(\""+file+"\");";
			ScorchCADActivity.filePath="";
			compileModel();
		}else if(ext.equals("DXF")){
			ScorchCADActivity.code="linear_extrude(){\n";
			ScorchCADActivity.code=ScorchCADActivity.code+"import(\""+file+"\");";
			ScorchCADActivity.code=ScorchCADActivity.code+"\n}";
			ScorchCADActivity.filePath="";
			compileModel();
		}else {
		
			String fileContents="";
	      
	      	FileInputStream fis;
	      	Scanner scan;
	      	try {
	      		fis=new FileInputStream(file);
	      		scan=new Scanner(fis);
	      	} catch (FileNotFoundException e) {
	      		Toast.makeText(this, "File Not Found: "+file, Toast.LENGTH_LONG).show();
	      		return;
	      	}         

	      	try{
	      		String temp;
	      		// Splitting on "\n" and dropping "\r" turns CRLF into LF, and each piece gets "\n"
	      		// back. Example: "a\r\nb" becomes "a\nb\n".
	      		scan.useDelimiter("\n");
	      		while(scan.hasNext()){
		      		temp=scan.next().replaceAll("\r", "");
	      			fileContents=fileContents + temp +"\n";
	      		}
	      		scan.close();
	      	}catch(Exception | Error  e){
	      		Toast.makeText(this, "Error Reading file: "+file, Toast.LENGTH_LONG).show();
	      	}
	      	ScorchCADActivity.code=fileContents;
	      	ScorchCADActivity.cursorPosition=0;
	      	ScorchCADActivity.filePath=file;
	      	Toast.makeText(this, "File loaded. Press \"Compile\" button to build model.", Toast.LENGTH_LONG).show();
			// Persisting here makes a restart reopen this content and path.
			saveRecoveryAndSettings();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		if(debug)System.out.println("-- onCreate --");
		
		saveScadChooser.defaultName="model.scad";
		saveStlChooser.defaultName="model.stl";
        openChooser.defaultName = "";
		
		//Attempt to recover editor data after a crash.
		try {
			BufferedReader fStream = 
					new BufferedReader(new InputStreamReader(
							openFileInput(recoveryFileName)));
			StringBuffer buf=new StringBuffer();
			String str="";
			while((str = fStream.readLine()) != null) {
				// readLine strips line ends, so each line gets "\n" back.
				buf.append(str+"\n");
			}
			fStream.close();
			ScorchCADActivity.code=buf.toString();
			
			BufferedReader sStream = 
					new BufferedReader(new InputStreamReader(
							openFileInput(settingsFileName)));
			buf=new StringBuffer();
			str="";
			while((str = sStream.readLine()) != null) {
				// Splits at the first colon only. Example: "NAME:/sd/a:b.scad" gives label NAME
				// and data "/sd/a:b.scad". Lines with no colon, or with one at index 0, are
				// skipped, and any value but exactly "true" turns a flag off.
				int index=str.indexOf(':');
				if(index>0){
					String label=str.substring(0,index);
					String data=str.substring(index+1);
					if(label.equals("NAME")){
						ScorchCADActivity.filePath=data;
					}else if(label.equals("AXIS")){
						if(data.equals("true"))ModelRenderer.showAxes=true;
						else ModelRenderer.showAxes=false;
					}else if(label.equals("LINES")){
						if(data.equals("true"))ModelRenderer.showEdges=true;
						else ModelRenderer.showEdges=false;
					}else if(label.equals("SURFS")){
						if(data.equals("true"))ModelRenderer.showFaces=true;
						else ModelRenderer.showFaces=false;
					}else if(label.equals("AUTO_COMPLETE")){
						if(data.equals("true"))EditorActivity.autoComplete=true;
						else EditorActivity.autoComplete=false;
					}else {
						System.out.println("SETTINGS: LABEL="+label+"DATA="+data+"\n");
					}
				}
			}
			sStream.close();
			
			
			
		} catch (IOException e) {
			System.out.println("IOException: "+e);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scorch_cad);
		glView=(ScorchCADGLSurfaceView) findViewById(R.id.scorchCADGLSurfaceView1);
		
		final ActivityManager activityManager =
				(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = 
				activityManager.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means ES 2.0.
		final boolean supportsEs2 =
				configurationInfo.reqGlEsVersion >= 0x20000;
		
		// Without ES 2.0 none of the code below runs: no renderer is created, no button listeners
		// are set and the intent is not read.
		if (supportsEs2){
		    // Request an OpenGL ES 2.0 compatible context.
		    glView.setEGLContextClientVersion(2);
		
		    metrics = new DisplayMetrics();

		    Display dpy = getWindowManager().getDefaultDisplay();
		    dpy.getMetrics(metrics);
		
		    // Attach the model renderer to the GL view.
		    renderer = new ModelRenderer(this,glView);
		    glView.attachRenderer(renderer,metrics.density);
		    

		    // One shared touch listener handles highlighting, and separate click listeners below
		    // perform each button's action on the same views.
		    ButtonHighlightTouchListener highliteTouchListener = new ButtonHighlightTouchListener(this);

		    View demoButton = findViewById(R.id.button_demo);
		    demoButton.setOnTouchListener(highliteTouchListener);
		    View compileButton = findViewById(R.id.button_eval);
		    compileButton.setOnTouchListener(highliteTouchListener);
		    View openButton = findViewById(R.id.button_open);
		    openButton.setOnTouchListener(highliteTouchListener);
		    View saveButton = findViewById(R.id.button_save);
		    saveButton.setOnTouchListener(highliteTouchListener);
		    View editButton=findViewById(R.id.button_editor);
		    editButton.setOnTouchListener(highliteTouchListener);
		    View consoleButton=findViewById(R.id.button_console);
		    consoleButton.setOnTouchListener(highliteTouchListener);


		    View demoButton1 = findViewById(R.id.button_demo);
		    demoButton1.setOnClickListener(new ShowDialogClickListener(this));

		    View compileButton1 = findViewById(R.id.button_eval);
		    compileButton1.setOnClickListener(new CompileClickListener(this));

		    View openButton1 = findViewById(R.id.button_open);
		    openButton1.setOnClickListener(new OpenFileClickListener(this));

		    View saveButton1 = findViewById(R.id.button_save);
		    saveButton1.setOnClickListener(new SaveClickListener(this));

		    View editButton1=findViewById(R.id.button_editor);
		    editButton1.setOnClickListener(new OpenEditorClickListener(this));

		    View consoleButton1=findViewById(R.id.button_console);
		    consoleButton1.setOnClickListener(new OpenConsoleClickListener(this));
		    

		    if(savedInstanceState!=null){
		    	if(debug)System.out.println("-- if (savedInstanceState != null) --");
		    	savedInstanceState.getString("SCAD_DATA");
		    }
		    
		    if(debug)System.out.println("Looking for Intent...");
		    
		    Intent intent = getIntent();
		    String type=intent.getType();
		    String sharedText=intent.getDataString();
		    
		    if(sharedText!=null){
		    	if(debug)System.out.println("Intent TYPE ="+type);
		    	if(debug)System.out.println("sharedText = "+sharedText);
		    	if(sharedText.indexOf("file:")>-1){
		    		String file = Uri.decode(sharedText.replaceAll("file://", ""));
		    		if(debug)System.out.println("file = "+file);
		    		loadFile(file);
		    		
		    	}else if(sharedText.indexOf("content:")>-1){
		    		if(debug)System.out.println("Parsing URI Data...");
		    		Uri scadFile=Uri.parse(sharedText);
		    		ContentResolver cr = getContentResolver();
		    		InputStream is = null;
		    		// If the stream cannot be opened, onCreate returns and the code is left
		    		// unchanged.
		    		try { is = cr.openInputStream(scadFile); } catch (FileNotFoundException e) {return;}
		    		StringBuffer buf=new StringBuffer();
				    String str=null;
				    BufferedReader fStream=new BufferedReader(new InputStreamReader(is));
				    if(is!=null) {
						try {
							while((str = fStream.readLine()) != null) { 
					    		buf.append(str+"\n");
					    	}
						} catch (IOException e) {}
						
				    }
				    try {
						is.close();
					} catch (IOException e) {}
				    ScorchCADActivity.code=buf.toString();
				    ScorchCADActivity.filePath="";
				    saveScadChooser.defaultName="model.scad";
				    Toast.makeText(this, "Input loaded. Press \"Compile\" button to build model.", Toast.LENGTH_LONG).show();

		    	}else{
		    		if(debug)System.out.println("sharedText = "+sharedText);
		    	}
		    }
		    
		}
	}

	


	@Override
	protected Dialog onCreateDialog(int id) {
		if(debug)System.out.println("-- onCreateDialog --");
		switch (id) {
		// Id 1 is the demo list, whose chosen item goes to DemoDialogListener; other ids get no
		// dialog.
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder
	    	   .setTitle(getText(R.string.MENU_TITLE))
	    	   .setItems(getResources().getStringArray(R.array.MENU_OPTIONS), new DemoDialogListener(this));
	        // Create the AlertDialog object and return it
	        return builder.create();
	        
		default:
			return null;
		}
        
        
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(debug)System.out.println("-- onCreateOptionsMenu --");
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_scorch_cad, menu);
		MenuItem item ;
		// Check marks mirror the static flags, which onCreate may have loaded from the settings
		// file.
		item=menu.findItem(R.id.ShowAxis);
		item.setChecked(ModelRenderer.showAxes);

		item=menu.findItem(R.id.ShowLines);
		item.setChecked(ModelRenderer.showEdges);

		item=menu.findItem(R.id.ShowSurfaces);
		item.setChecked(ModelRenderer.showFaces);

		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(debug)System.out.println("-- onOptionsItemSelected --");
		
		switch (item.getItemId()) {

		
		case R.id.ClearEditor:
			
			AlertDialog.Builder alert1 = new AlertDialog.Builder(this);

			alert1.setMessage("Are you sure you want clear the editor content?");


			alert1.setPositiveButton("yes",new ClearEditorListener(this));

			alert1.setNegativeButton("Cancel",new CancelDialogListener(this));

			alert1.create().show();
			
			break;
		case R.id.ShowAxis:
			// Each toggle flips both the check mark and the static flag, then redraws so the
			// change shows at once.
			if(item.isChecked()){
				item.setChecked(false);
				ModelRenderer.showAxes=false;
			}else{
				item.setChecked(true);
				ModelRenderer.showAxes=true;
			}
			renderer.redrawModel();
			break;

		case R.id.ShowLines:
			if(item.isChecked()){
				item.setChecked(false);
				ModelRenderer.showEdges=false;
			}else{
				item.setChecked(true);
				ModelRenderer.showEdges=true;
			}
			renderer.redrawModel();
			break;

		case R.id.ShowSurfaces:
			if(item.isChecked()){
				item.setChecked(false);
				ModelRenderer.showFaces=false;
			}else{
				item.setChecked(true);
				ModelRenderer.showFaces=true;
			}
			renderer.redrawModel();
			break;


		case R.id.SaveCode:

			// With a known path the file is overwritten without asking; otherwise the chooser asks
			// for a name.
			if(ScorchCADActivity.filePath.equals("")){
				saveScadChooser.show();
			}else{
				saveCodeToFile(ScorchCADActivity.filePath);
			}
			break;

		case R.id.SaveCodeAs:

			if(ScorchCADActivity.filePath.equals("")){
				saveScadChooser.show();
			}else{
				// Splits at the last "/" to open the chooser in the current folder with the
				// current name filled in. Example: "/sdcard/models/gear.scad" gives
				// "/sdcard/models" and "gear.scad".
				String dirPath=ScorchCADActivity.filePath.substring(0, ScorchCADActivity.filePath.lastIndexOf("/"));
		        String fileName = ScorchCADActivity.filePath.substring(ScorchCADActivity.filePath.lastIndexOf("/")+1,ScorchCADActivity.filePath.length());
		        saveScadChooser.defaultName=fileName;
				saveScadChooser.show(dirPath);
			}
			break;


		case R.id.OpenCode:
			if(ScorchCADActivity.filePath.equals("")){
				openChooser.show();
			}else{
				String dirPath=ScorchCADActivity.filePath.substring(0, ScorchCADActivity.filePath.lastIndexOf("/"));
				openChooser.defaultName="";
				openChooser.show(dirPath);
			}
			break;
			
		case R.id.ExportSTL:
			// Export always opens the chooser with "model.stl" as the default name.
			saveStlChooser.show();
			break;
			
			
		default:
			return super.onOptionsItemSelected(item);
		}

		// Cases handled above report the item as consumed; unknown items go to the superclass.
		return true;
	}

	@Override
	protected void onPause() {
		if(debug)System.out.println("-- onPause --");
		super.onPause();
		// The GL view is paused and resumed along with the activity.
		glView.onPause();
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(debug)System.out.println("-- onRestoreInstanceState --");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		if(debug)System.out.println("-- onResume --");
		
		super.onResume();
		glView.onResume();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		if(debug)System.out.println("-- onSaveInstanceState --");
	    // The code is stored under SCAD_DATA before the superclass saves the view state.
	    savedInstanceState.putString("SCAD_DATA", ScorchCADActivity.code);
	    super.onSaveInstanceState(savedInstanceState);
	}
	

}
