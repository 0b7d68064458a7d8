/*
 * Button handler that marks the track-info dialog as no longer showing, whichever button was
 * pressed.
 */
package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class Radio145ClickDismissListener implements DialogInterface.OnClickListener {
	final Radio145 radio;
	
	Radio145ClickDismissListener(Radio145 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
