/*
 * Restores the saved vertical scroll offset of the track-info scroll view, always with x at 0.
 */
package com.mivorio.dev9483.app93579;

import android.widget.ScrollView;

final class Radio145ScrollRunnable implements Runnable {
	final ScrollView scrollView;
	final Radio145 radio;
	
	Radio145ScrollRunnable(Radio145 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
