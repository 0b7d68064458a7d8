/*
 * Cancel handler that marks the track-info dialog as no longer showing when the dialog is
 * cancelled.
 */
package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class Radio145DismissListener implements DialogInterface.OnCancelListener {
	final Radio145 radio;
	
	Radio145DismissListener(Radio145 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
