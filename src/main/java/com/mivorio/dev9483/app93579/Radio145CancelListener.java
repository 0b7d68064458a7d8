/*
 * When the track-info loading dialog is cancelled, this stops a running lookup task, clears the
 * pending item and task, and removes the loading dialog. With no task it does nothing.
 */
package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class Radio145CancelListener implements DialogInterface.OnCancelListener {
	final Radio145 radio;

	Radio145CancelListener(Radio145 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio145.clearTrackInfoItem(radio);
			Radio145.clearTrackInfoTask(radio);
			// remove the loading dialog
			radio.removeDialog(Radio145.GETTING_TRACK_INFO_DIALOG);
		}
	}
}
