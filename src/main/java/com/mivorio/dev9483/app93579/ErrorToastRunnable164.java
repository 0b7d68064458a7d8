package com.mivorio.dev9483.app93579;

import android.widget.Toast;

/**
 * Informs the user that an error occurred while retrieving track info.
 */
final class ErrorToastRunnable164 implements Runnable {
	private final Radio164 activity;
	
	ErrorToastRunnable164(Radio164 activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Dialog 3 is removed before the toast, so it does not stay open behind it.
		activity.removeDialog(Radio164.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
}
