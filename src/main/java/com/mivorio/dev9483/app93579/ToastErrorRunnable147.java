/*
 * Removes the loading dialog and shows a long error toast, but leaves the pending task and item
 * uncleared.
 */
package com.mivorio.dev9483.app93579;

import android.widget.Toast;

final class ToastErrorRunnable147 implements Runnable {
	final Radio147 radio;

	ToastErrorRunnable147(Radio147 radio) {
		this.radio = radio;
	}

	public final void run() {
		this.radio.removeDialog(Radio147.GETTING_TRACK_INFO);
		Toast.makeText(this.radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
}
