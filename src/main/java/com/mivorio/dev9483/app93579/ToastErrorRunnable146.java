/*
 * Removes the loading dialog and shows a long error toast, but leaves the pending task and item
 * uncleared.
 */
package com.mivorio.dev9483.app93579;

import android.widget.Toast;

final class ToastErrorRunnable146 implements Runnable {
	final Radio146 radio;

	ToastErrorRunnable146(Radio146 radio) {
		this.radio = radio;
	}

	public final void run() {
		this.radio.removeDialog(Radio146.sDialogId_GettingTrackInfo);
		Toast.makeText(this.radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
}
