package com.mivorio.dev9483.app93579;

import android.widget.ScrollView;

/**
 * Scrolls a scroll view to the previously saved position.
 */
final class ScrollRunnable164 implements Runnable {
	private final Radio164 activity;
	private final ScrollView scrollView;
	
	ScrollRunnable164(Radio164 activity, ScrollView sv) {
		this.activity = activity;
		this.scrollView = sv;
	}
	
	@Override
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
