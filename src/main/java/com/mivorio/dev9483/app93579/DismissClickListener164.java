/*
 * Marks Radio164 as no longer showing track info when any button of this listener's dialog is
 * clicked.
 */
package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class DismissClickListener164 implements DialogInterface.OnClickListener {
	private final Radio164 activity;

	DismissClickListener164(Radio164 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
