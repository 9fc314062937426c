package com.renvora.scorchcad;

/**
 * Forwards every received message unchanged to activity.linkFile.
 */
class EditorStringListener implements MessageListener {

    final EditorActivity activity;

    EditorStringListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void write(String message) {
        this.activity.linkFile(message);
    }
}
