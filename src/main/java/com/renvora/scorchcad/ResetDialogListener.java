package com.renvora.scorchcad;

import android.content.DialogInterface;

/**
 * Whichever button of the attached dialog is pressed, fileOpener is reset; the button index is
 * ignored.
 */
class ResetDialogListener implements DialogInterface.OnClickListener {

    final EditorActivity activity;

    ResetDialogListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.fileOpener.show();
    }
}
