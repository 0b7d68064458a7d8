package com.mivorio.dev9483.app93579;

import android.view.View;

final class BlinkRunnable146 implements Runnable {
	final Radio146 radio;

	BlinkRunnable146(Radio146 radio) {
		this.radio = radio;
	}

	/**
	 * Each run flips currentTimeView between visible and hidden, so reposting it makes the view
	 * blink. A null view makes it a no-op.
	 */
	public final void run() {
		if (this.radio.currentTimeView != null) {
			if (this.radio.blinkVisible) {
				this.radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			this.radio.blinkVisible = !this.radio.blinkVisible;
		}
	}
}
