/*
 * Connects a FileChooser to the editor: the chosen path reaches EditorActivity.linkFile, and
 * nothing else happens.
 */
package com.renvora.scorchcad;

/**
 * Forwards every received message unchanged to activity.linkFile.
 */
class LinkFileListener implements MessageListener {

    final EditorActivity activity;

    LinkFileListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void write(String message) {
        this.activity.linkFile(message);
    }
}
