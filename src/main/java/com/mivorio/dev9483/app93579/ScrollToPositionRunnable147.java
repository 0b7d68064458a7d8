/*
 * Scrolls the given ScrollView to x 0 and to trackInfoScrollY, with that value read at run time
 * rather than at construction.
 */
package com.mivorio.dev9483.app93579;

import android.widget.ScrollView;

final class ScrollToPositionRunnable147 implements Runnable {
	final Radio147 radio;
	final ScrollView view;

	ScrollToPositionRunnable147(Radio147 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	public final void run() {
		this.view.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
