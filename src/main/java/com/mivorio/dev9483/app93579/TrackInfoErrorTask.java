/*
 * Removes the "getting track info" dialog and shows a long toast saying the item's track info
 * could not be loaded.
 */
package com.mivorio.dev9483.app93579;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Radio144 radio;

	TrackInfoErrorTask(Radio144 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(Radio144.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(this.radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
}
