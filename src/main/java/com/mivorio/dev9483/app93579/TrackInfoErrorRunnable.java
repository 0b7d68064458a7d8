/*
 * Runs when a track-info lookup fails: removes the loading dialog and shows a long toast saying
 * the info couldn't be fetched.
 */
package com.mivorio.dev9483.app93579;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Radio145 activity;

	TrackInfoErrorRunnable(Radio145 radio) {
		this.activity = radio;
	}

	@Override
	public final void run() {
		// remove the loading dialog
		activity.removeDialog(Radio145.GETTING_TRACK_INFO_DIALOG);
		Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
}
