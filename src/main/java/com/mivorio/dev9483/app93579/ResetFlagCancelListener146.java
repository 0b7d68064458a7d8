/*
 * Clears the Radio146 showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class ResetFlagCancelListener146 implements DialogInterface.OnCancelListener {
	final Radio146 radio;

	ResetFlagCancelListener146(Radio146 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
