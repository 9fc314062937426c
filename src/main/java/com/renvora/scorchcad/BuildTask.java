/*
 * Runs one model build off the UI thread and reports how it went. onPreExecute shows a progress
 * dialog that cannot be dismissed, doInBackground passes its first argument to buildModel as an
 * export path, and onPostExecute closes the dialog and shows a toast if anything failed.
 * buildModel parses and evaluates the activity's source, can export the result, and then hands the
 * model to the renderer. Feedback goes two ways: the static ScorchCADActivity.statusMessage
 * collects warnings, logs, errors and the build time for the console. The message field holds the
 * short toast text.
 */
package com.renvora.scorchcad;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

class BuildTask extends AsyncTask  {
 
    //Call Context
    final ScorchCADActivity activity;
    
    /**
     * The activity supplies the source code, file path, debug flag and renderer, and is the
     * Context for the dialog and toasts.
     */
    BuildTask(ScorchCADActivity activity){
            this.activity=activity;
    }
    
    //Progress Dialog
    private ProgressDialog progressDialog;
    
    //Build Messages
    String message="";
 
    /**
     * Runs on the background thread. Parse or evaluation failures return early without rendering.
     * Render failures are caught separately, so a failed render still keeps the evaluation log
     * already added to statusMessage.
     */
    protected Long buildModel(String...params) {
		
        // statusMessage is static and shared with the console, so it is cleared here so that each
        // build reports only its own output.
        ScorchCADActivity.statusMessage="";
                long start = System.currentTimeMillis();
                
                if(activity.debug) System.out.println("-- Execute CODE --");
                        
                String source=activity.code;
                // This runs before any parsing, so it happens whether or not the build succeeds.
                activity.saveRecoveryAndSettings();
                // Drawing is switched off while a new model is built and is switched back on just
                // before the renderer receives it.
                ModelRenderer.sDrawEnabled=false;
                // This empty model is what gets rendered if evaluation yields nothing else.
                CadModel model=new CadModel();
                
		try {
                    ScadParser parser=new ScadParser(source,activity.filePath);
                    
                    // Parser warnings are appended before the evaluator log, so the console lists
                    // them first.
                    ScorchCADActivity.statusMessage+=parser.warnings;
                    
                    ScadEvaluator evaluator=new ScadEvaluator("");
                    if(activity.debug) System.out.println(evaluator.dump(parser.rootModule));
                    
                    model=evaluator.evaluate(parser.rootModule);   
                    //Scale unscaled models
                    if(model.polygons==null && model.sketch!=null) model=model.sketch.toModel(1.0);
                    // params[0] is the export target; an empty string skips export, and the model
                    // is exported with a zero offset.
                    if(params[0].length()>0) model.exportTo(params[0],new float[] {0,0,0});
                    ScorchCADActivity.statusMessage+=evaluator.log;
                
                    // ======== Render model if evaluation has succeeded ==========
		} catch(OutOfMemoryError e) {
                    // OutOfMemoryError and StackOverflowError are subclasses of Error, so their
                    // catch clauses must come before the generic Error clause to be reached at
                    // all.
                    model=new CadModel();
                    message+="Build Failed: Error Message in Console.";
                    ScorchCADActivity.statusMessage+="Error: Out of Memory\n";
                    // Returns without rendering; the toast text in message is shown later by
                    // showResult.
                    return (long) 0;
		} catch(StackOverflowError e) {
                    message+="Build Failed: Error Message in Console.";
                    ScorchCADActivity.statusMessage+="Stack Overflow Error: \nIf you are using Android 4.4 or newer consider \nswitching to the ART runtime (vs. Dalvik).\n";
                    return (long) 0;
		} catch(Error e) {
                    model=new CadModel();
                    message+="Build Failed: Error Message in Console.";
                    // A null message gets a generic line, so the console always records that
                    // something failed.
                    if(e.getMessage()!=null) ScorchCADActivity.statusMessage+="Build Error: "+e.getMessage()+"\n";
                    else ScorchCADActivity.statusMessage+="Unhandled Error (Caught to prevent ScorchCAD crash.) \n";
                    return (long) 0;
		} catch(Exception e) {
                    model=new CadModel();
                    message+="Build Failed: Error Message in Console.";
                    if(e.getMessage()!=null) ScorchCADActivity.statusMessage+="Build Exception: "+e.getMessage()+"\n";
                    else ScorchCADActivity.statusMessage+="Unhandled Exception (Caught to prevent ScorchCAD crash.) \n";
                    return (long) 0;
                }
		 
	
	        try {
                ModelRenderer.sDrawEnabled=true;
                // Drawing is re-enabled before the model is handed over, so the renderer can draw
                // it once it is received.
                activity.renderer.newModel(model);
                
                ScorchCADActivity.statusMessage+= model.summary();
                
                long finish = System.currentTimeMillis();
          	    // The time covers saving, parsing, evaluation, export and the renderer hand-off;
          	    // 1234 ms prints as "1.234 seconds".
          	    long timeElapsed= (finish-start);
                double build_seconds=((double) timeElapsed) / 1000;
            	ScorchCADActivity.statusMessage+=String.format("\nModel build time = %.3f seconds",build_seconds);
            	if(activity.debug) System.out.println(String.format("Time elapsed = %.3f seconds",build_seconds));
            
            } catch(Error e) {
                model=new CadModel();
                message+="Rendering Failed: Error Message in Console.";
                if(e.getMessage()!=null) ScorchCADActivity.statusMessage+="Rendering Error: "+e.getMessage()+"\n";
                else ScorchCADActivity.statusMessage+="Unhandled Error (Caught to prevent ScorchCAD crash.) \n";
            } catch(Exception e) {
                model=new CadModel();
                message+="Rendering Failed: Error Message in Console.";
                if(e.getMessage()!=null) ScorchCADActivity.statusMessage+="Rendering Exception: "+e.getMessage()+"\n";
                else ScorchCADActivity.statusMessage+="Unhandled Exception (Caught to prevent ScorchCAD crash.) \n";
            }
            // Every path returns 0, and showResult does not read the value.
            return (long) 0;
	}
    
    /**
     * Called on the UI thread through onPostExecute. A toast appears only when a catch block has
     * appended text to message.
     */
    protected void showResult(Long i) {
        if(progressDialog.isShowing())  {
                progressDialog.dismiss();
        }
        if(!message.equals("")) {
        Toast.makeText(activity, message ,Toast.LENGTH_LONG).show();
        }
    }
 
    /**
     * Left empty; nothing here calls publishProgress.
     */
    protected void publishProgressUpdate(Integer...progress) {
        
    }

        @Override
        protected Object doInBackground(Object... arg0) {
            // The first argument of execute must be a String, the export path or "" for none; any
            // other type fails the cast.
            return buildModel((String) arg0[0]) ;
        }

        @Override
        protected void onPostExecute(Object result) {
               showResult((Long) result);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
             publishProgressUpdate((Integer[]) values);
        }
        
        @Override
    protected void onPreExecute() {
    	// onPreExecute runs on the UI thread before doInBackground, so progressDialog is set by
    	// the time showResult dismisses it. Cancelling is disabled so the user waits for the
    	// build.
    	progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Building Model...");
        progressDialog.setMessage("Please wait.");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
    
    
}
