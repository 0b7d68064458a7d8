/*
 * Clears the Radio147 showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class ResetFlagCancelListener147 implements DialogInterface.OnCancelListener {
	final Radio147 radio;

	ResetFlagCancelListener147(Radio147 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
