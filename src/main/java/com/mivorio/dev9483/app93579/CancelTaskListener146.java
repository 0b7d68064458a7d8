package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class CancelTaskListener146 implements DialogInterface.OnCancelListener {
	final Radio146 radio;

	CancelTaskListener146(Radio146 radio) {
		this.radio = radio;
	}

	/**
	 * Cancels trackInfoTask with interruption allowed and tears down the loading UI. Nothing happens if
	 * no task exists.
	 */
	public final void onCancel(DialogInterface dialog) {
		if (this.radio.trackInfoTask != null) {
			this.radio.trackInfoTask.cancel(true);
			Radio146.clearTrackInfoItem(this.radio);
			Radio146.clearTrackInfoTask(this.radio);
			this.radio.removeDialog(Radio146.sDialogId_GettingTrackInfo);
		}
	}
}
