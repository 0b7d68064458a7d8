package com.mivorio.dev9483.app93579;

import android.view.View;

/**
 * Toggles the visibility of the time display.
 */
final class BlinkRunnable423 implements Runnable {
	private final Radio423 activity;

	BlinkRunnable423(Radio423 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.timeView != null) {
			// blinkVisible holds the visibility to apply now and is then flipped, so successive
			// runs alternate. A null view leaves it unchanged.
			if (activity.blinkVisible) {
				activity.timeView.setVisibility(View.VISIBLE);
			} else {
				activity.timeView.setVisibility(View.INVISIBLE);
			}
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
