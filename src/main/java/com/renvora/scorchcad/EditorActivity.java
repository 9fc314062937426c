/*
 * Edits model source text held in static fields of the main activity rather than in its own saved
 * state. It loads that shared text into the view on create, restore and resume, and writes the
 * text and cursor back on pause. That pause write is how edits reach the main screen. It can also
 * replace the code with a generated import or include line for an external file. A static flag
 * controls keyword auto-completion, which works through an adapter and a tokenizer attached to the
 * same view.
 */
package com.renvora.scorchcad;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.Scanner;

public class EditorActivity extends Activity {




	/**
	 * Static, so the setting outlives each editor instance; the main activity saves it to and
	 * loads it from its settings file.
	 */
	public static boolean autoComplete=false;

	private MultiAutoCompleteTextView editView;

	private String[] keywords;
	private ArrayAdapter keywordAdapter;

	/**
	 * Instance initializer, so the chooser exists from construction and links chosen files through
	 * LinkFileListener.
	 */
	FileChooser fileOpener;{
		fileOpener =new FileChooser(this, "FileOpen",new LinkFileListener(this));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// Runtime check matching the TargetApi annotation, since getActionBar is only called on
		// Honeycomb or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}


	@SuppressLint("DefaultLocale")
	public void linkFile(String fileName){

		String ext="";
		// A dot at index 0 or no dot leaves ext empty, which falls through to the include form.
		// Example: "/sd/part.stl" gives "STL" and an import line.
		int index=fileName.lastIndexOf('.');
		if(index>0){
			ext=fileName.substring(index+1).toUpperCase(Locale.US);
		}
		String lnCode="";
		if(ext.equals("STL")){
			lnCode="\nimport(\""+fileName+"\");";
		}else if(ext.equals("DXF")){
			lnCode="\nimport(\""+fileName+"\");";
		}else {
			lnCode="\ninclude <"+fileName+">;";
		}

		Scanner scan;

		// The file is opened only to confirm it can be opened; on failure a toast appears and the
		// shared code is left untouched.
		try {
			@SuppressWarnings("unused")
			FileInputStream fis=new FileInputStream(fileName);
			scan=new Scanner(fis);
			scan.close();
		} catch (FileNotFoundException e) {
			Toast.makeText(this, "File Not Found: "+fileName, Toast.LENGTH_LONG).show();
			return;
		}

		// Replaces the whole shared code with a header and the link line.
		ScorchCADActivity.code="// The code below was automatically\n"
				+"// generated to link an external file.\n"
				+"// \n"
				+"// An external editor may be used\n"
				+"// to modify the linked file in\n"
				+"// lieu of the ScorchCAD editor.\n"
				+lnCode+"\n";

		MultiAutoCompleteTextView tv = ((MultiAutoCompleteTextView)findViewById(R.id.multiAutoComplete_edit_view));
		// Setting the view matters because onPause, run after finish, copies the view text back
		// into the shared code; without it the old text would overwrite the link.
		tv.setText(ScorchCADActivity.code);
		ScorchCADActivity.cursorPosition=0;
		// An empty path makes a later save ask for a new name instead of writing over the linked
		// file.
		ScorchCADActivity.filePath="";
		finish();
		Toast.makeText(this, "File linked. Press \"Compile\" button to build model.", Toast.LENGTH_LONG).show();

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		// Show the Up button in the action bar.
		setupActionBar();
		MultiAutoCompleteTextView tv = ((MultiAutoCompleteTextView)findViewById(R.id.multiAutoComplete_edit_view));
		tv.setText(ScorchCADActivity.code);
		tv.setHorizontallyScrolling(true);

		View viewButton = findViewById(R.id.button_viewer);
		viewButton.setOnClickListener(new FinishClickListener(this));

		// Keywords offered as completions once the adapter is attached.
		keywords=new String[] {"cube","cylinder","sphere"
				,"union","difference","intersection"
				,"translate","rotate","scale","color","mirror"
				,"include","use"
				,"square","circle","linear_extrude","rotate_extrude"
				,"hull","multmatrix","resize"
				,"polygon", "polyhedron", "intersection_for", "surface", "assign", "projection"};
		keywordAdapter=new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, keywords);
		// The adapter and tokenizer are attached only when the flag is already on at creation.
		if(autoComplete){

			editView = (MultiAutoCompleteTextView)findViewById(R.id.multiAutoComplete_edit_view);
			editView.setAdapter(keywordAdapter);
			editView.setTokenizer(new CommandTokenizer());
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.editor, menu);

		// The check mark mirrors the static flag, which may have been loaded from the settings
		// file.
		menu.findItem(R.id.auto_complete).setChecked(autoComplete);

		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.link_file:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setMessage("Are you sure you want to replace the editor content with a file link?");

			// Nothing is replaced unless the user confirms; the yes listener continues the
			// linking.
			alert.setPositiveButton("yes",new ChooseLinkFileListener(this));

			alert.setNegativeButton("Cancel",new NoOpDialogListener(this));

			alert.create().show();

			return true;

		case R.id.ClearEditor:

			return true;

		case R.id.auto_complete:
			// Turning completion off does not detach the adapter. Instead the activity finishes,
			// so the next editor is created without one, since onCreate attaches it only when the
			// flag is set.
			if(item.isChecked()){
				item.setChecked(false);
				autoComplete=false;
				Toast.makeText(this, "Auto Complete Disabled", Toast.LENGTH_LONG).show();
				finish();
			}else{

				item.setChecked(true);
				autoComplete=true;

				// Turning it on attaches completion immediately to the current view.
				editView = (MultiAutoCompleteTextView)findViewById(R.id.multiAutoComplete_edit_view);
				editView.setAdapter(keywordAdapter);
				editView.setTokenizer(new CommandTokenizer());
				Toast.makeText(this, "Auto Complete Enabled", Toast.LENGTH_LONG).show();
			}

			return true;





		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	protected void onPause() {
		MultiAutoCompleteTextView tv = ((MultiAutoCompleteTextView)findViewById(R.id.multiAutoComplete_edit_view));

		// Storing text and cursor here hands the edits to the main activity, which compiles and
		// saves from the shared code.
		ScorchCADActivity.code=tv.getText().toString();
		ScorchCADActivity.cursorPosition=tv.getSelectionStart();
		
		super.onPause();
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		MultiAutoCompleteTextView tv = ((MultiAutoCompleteTextView)findViewById(R.id.multiAutoComplete_edit_view));
		

		tv.setText(ScorchCADActivity.code);
		// Only a cursor strictly inside the text is applied. Example: with 10 characters, a stored
		// position of 10 is skipped.
		if(tv.length()>ScorchCADActivity.cursorPosition){
			tv.setSelection(ScorchCADActivity.cursorPosition);
		}

	}
	@Override
	protected void onResume() {
		MultiAutoCompleteTextView tv = ((MultiAutoCompleteTextView)findViewById(R.id.multiAutoComplete_edit_view));

		// Reloading on every resume picks up code changed elsewhere while this screen was hidden.
		tv.setText(ScorchCADActivity.code);
		if(tv.length()>ScorchCADActivity.cursorPosition){
			tv.setSelection(ScorchCADActivity.cursorPosition);
		}
		super.onResume();
	}
	
	

}
