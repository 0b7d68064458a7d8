/*
 * Marks Radio164 as no longer showing track info when the dialog this listens to is cancelled.
 */
package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class DismissCancelListener164 implements DialogInterface.OnCancelListener {
	private final Radio164 activity;

	DismissCancelListener164(Radio164 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
