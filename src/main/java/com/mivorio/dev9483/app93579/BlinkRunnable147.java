/*
 * Toggles timeCurrentView of a Radio147 between visible and hidden on each run, so reposting it
 * makes the view blink; a null view makes each run a no-op.
 */
package com.mivorio.dev9483.app93579;

import android.view.View;

final class BlinkRunnable147 implements Runnable {
	final Radio147 radio;

	BlinkRunnable147(Radio147 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (this.radio.timeCurrentView != null) {
			if (this.radio.blinkVisible) {
				this.radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			this.radio.blinkVisible = !this.radio.blinkVisible;
		}
	}
}
