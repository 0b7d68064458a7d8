/*
 * Scrolls the given ScrollView to x 0 and to trackInfoScrollY, with that value read at run time
 * rather than at construction.
 */
package com.mivorio.dev9483.app93579;

import android.widget.ScrollView;

final class ScrollToPositionRunnable146 implements Runnable {
	final Radio146 radio;
	final ScrollView view;

	ScrollToPositionRunnable146(Radio146 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	public final void run() {
		this.view.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
