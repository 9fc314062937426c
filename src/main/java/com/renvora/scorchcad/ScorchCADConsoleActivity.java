/*
 * Shows the status text held by ScorchCADActivity in a scrolling console screen, which the
 * action-bar Up button closes; the close button gets a listener built with this activity.
 */
package com.renvora.scorchcad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * ScorchCAD console window
 */
public class ScorchCADConsoleActivity extends Activity {

	/**
	 * The annotation allows the call in builds targeting older API levels, and the runtime check
	 * keeps getActionBar from running before Honeycomb.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void enableHomeUp(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scorch_cadconsole);
		
		//Enable home-as-up button to go back to previous activity
		enableHomeUp();
		
		//Get text view
	    TextView text = (TextView)findViewById(R.id.text_console);
		//Set model info text
	    text.setText(ScorchCADActivity.statusMessage);
	    //Scrolling support
	    text.setMovementMethod(new ScrollingMovementMethod());
	    // Keeps long lines unwrapped so the text scrolls sideways as well as vertically.
	    text.setHorizontallyScrolling(true);
	    
	    //Button to close console
        findViewById(R.id.button_viewerc).setOnClickListener(new ConsoleCloseClickListener(this));  
	    
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Up ends this activity; other items fall through to the default handling.
	    case android.R.id.home:
	        finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
}
