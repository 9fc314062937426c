/*
 * Reopens the editor's file opener from any dialog button; activity.fileOpener must be set before
 * the click, since it is dereferenced there.
 */
package com.renvora.scorchcad;

import android.content.DialogInterface;

/**
 * Whichever button of the attached dialog is pressed, fileOpener is shown; the button index is
 * ignored.
 */
class ChooseLinkFileListener implements DialogInterface.OnClickListener {

    final EditorActivity activity;

    ChooseLinkFileListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.fileOpener.show();
    }
}
