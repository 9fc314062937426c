/*
 * Closes the owning EditorActivity when its view is clicked, by calling finish on it.
 */
package com.renvora.scorchcad;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final EditorActivity activity;

    FinishClickListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
