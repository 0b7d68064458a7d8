package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class ResetFlagClickListener146 implements DialogInterface.OnClickListener {
	final Radio146 radio;

	ResetFlagClickListener146(Radio146 radio) {
		this.radio = radio;
	}

	/**
	 * Clears showingTrackInfo for any button, whatever which holds.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		this.radio.showingTrackInfo = false;
	}
}
