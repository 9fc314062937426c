/*
 * Each show call rebuilds the listing and opens a fresh dialog, and onClick maps the clicked index
 * back through entries, so folder and entries always describe the dialog shown last.
 */
package com.renvora.scorchcad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A file dialog. It lists ".." and the folders and files of the current folder; choosing a folder
 * enters it. In "FileOpen" mode choosing a file hands its full path to the listener; in "FileSave"
 * mode the Save button hands the folder and the typed name to it. Nothing touches the activity
 * until the dialog is shown.
 */
class FileChooser implements DialogInterface.OnClickListener {

	final Activity activity;
	final String mode;
	final MessageListener listener;
	/**
	 * Remembers the last name typed or tapped, so the next save dialog opens with it filled in.
	 */
	String defaultName = "";

	private String folder;
	private String[] entries;
	private EditText nameField;
	AlertDialog dialog;

	FileChooser(Activity activity, String mode, MessageListener listener) {
		this.activity = activity;
		this.mode = mode;
		this.listener = listener;
	}

	/** Opens at the external storage root. */
	void show() {
		show(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	void show(String path) {
		folder = path;
		List names = new ArrayList();
		names.add("..");
		// listFiles gives null for a missing or unreadable folder, which leaves only "..".
		File[] files = new File(path).listFiles();
		if (files != null) {
			// Files sort by path name, so folders come first and then files, each group in name
			// order.
			Arrays.sort(files);
			for (File f : files) if (f.isDirectory()) names.add(f.getName() + "/");
			for (File f : files) if (!f.isDirectory()) names.add(f.getName());
		}
		entries = (String[]) names.toArray(new String[names.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(path)
				.setItems(entries, this)
				.setNegativeButton("Cancel", null);
		if (mode.equals("FileSave")) {
			nameField = new EditText(activity);
			nameField.setText(defaultName);
			builder.setView(nameField).setPositiveButton("Save", this);
		}
		dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		// BUTTON_POSITIVE is negative and only exists in save mode, where nameField was created,
		// so it never clashes with a list index.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			defaultName = nameField.getText().toString();
			listener.write(folder + "/" + defaultName);
			return;
		}
		String name = entries[which];
		// At the root getParentFile is null, and the same folder is shown again.
		File chosen = name.equals("..") ? new File(folder).getParentFile() : new File(folder, name);
		if (chosen == null) {
			show(folder);
		} else if (chosen.isDirectory()) {
			show(chosen.getAbsolutePath());
		} else if (mode.equals("FileOpen")) {
			listener.write(chosen.getAbsolutePath());
		} else {
			// In save mode a tapped file name becomes the default, and the dialog reopens with it
			// in the field.
			defaultName = name;
			show(folder);
		}
	}
}
