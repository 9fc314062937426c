/*
 * Handles a dialog button click by doing nothing, for buttons whose press needs no action from
 * this code.
 */
package com.renvora.scorchcad;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {

    final EditorActivity activity;

    NoOpDialogListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
