package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class ResetFlagClickListener147 implements DialogInterface.OnClickListener {
	final Radio147 radio;

	ResetFlagClickListener147(Radio147 radio) {
		this.radio = radio;
	}

	/**
	 * Clears showingTrackInfo for any button, whatever which holds.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		this.radio.showingTrackInfo = false;
	}
}
