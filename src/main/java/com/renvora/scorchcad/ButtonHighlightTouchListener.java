/*
 * Highlights a view grey while a finger is held on it and makes its background transparent again
 * on release.
 */
package com.renvora.scorchcad;

import android.view.MotionEvent;
import android.view.View;

class ButtonHighlightTouchListener implements View.OnTouchListener {

        final ScorchCADActivity activity;
        
        ButtonHighlightTouchListener(ScorchCADActivity activity){
            this.activity=activity;
        }
        
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // The touch colour is opaque grey.
                v.setBackgroundColor(0xFFB9B9B9);
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // Fully transparent, so the view's parent shows through.
                v.setBackgroundColor(0x00000000);
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
    
}
