/*
 * Cancels loadTask with interruption allowed when the dialog is cancelled, then clears the pending
 * item and task and removes the loading dialog; nothing happens if no task exists.
 */
package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class CancelTaskListener147 implements DialogInterface.OnCancelListener {
	final Radio147 radio;

	CancelTaskListener147(Radio147 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		if (this.radio.loadTask != null) {
			this.radio.loadTask.cancel(true);
			Radio147.clearTrackInfoItem(this.radio);
			Radio147.clearTrackInfoTask(this.radio);
			this.radio.removeDialog(Radio147.GETTING_TRACK_INFO);
		}
	}
}
