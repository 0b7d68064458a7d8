package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class ResetFlagClickListener146 implements DialogInterface.OnClickListener {
	final Radio146 radio;

	ResetFlagClickListener146(Radio146 r) {
		this.radio = r;
	}

	/**
	 * Clears showingTrackInfo for any button, whatever w holds.
	 */
	public final void onClick(DialogInterface d, int w) {
		this.radio.showingTrackInfo = false;
	}
}
