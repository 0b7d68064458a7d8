/*
 * Each run applies the visibility held in blinkVisible to the time view, then flips the flag so
 * successive runs alternate; a null view leaves both unchanged.
 */
package com.mivorio.dev9483.app93579;

import android.view.View;

/**
 * Toggles the visibility of the time display.
 */
final class BlinkRunnable164 implements Runnable {
	private final Radio164 activity;

	BlinkRunnable164(Radio164 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.timeView != null) {
			if (activity.blinkVisible) {
				activity.timeView.setVisibility(View.VISIBLE);
			} else {
				activity.timeView.setVisibility(View.INVISIBLE);
			}
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
