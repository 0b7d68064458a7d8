package com.mivorio.dev9483.app93579;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible, using blinkVisible as the
 * toggle.
 */
final class Radio145BlinkRunnable implements Runnable {
	final Radio145 radio;
	
	Radio145BlinkRunnable(Radio145 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.blinkVisible) radio.currentTimeView.setVisibility(View.VISIBLE);
			else radio.currentTimeView.setVisibility(View.INVISIBLE);
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
