/*
 * Builds the about dialog, which FeedActivity returns from onCreateDialog for id 0.
 */
package com.mivorio.dev9483.app93579;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Dialog 0 of the sections, shown by the About menu item: the about text with an OK button.
 */
final class DialogFactory {
	private DialogFactory() {
	}

	static Dialog create(Activity activity) {
		// The OK button has no listener, so tapping it only dismisses the dialog.
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.about)
				.setMessage(R.string.about_text)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
