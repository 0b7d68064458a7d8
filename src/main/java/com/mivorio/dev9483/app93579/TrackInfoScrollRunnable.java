/*
 * Scrolls the view to radio's saved vertical offset trackInfoScrollY and sets the horizontal
 * offset to 0.
 */
package com.mivorio.dev9483.app93579;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable implements Runnable
{
	final Radio423 radio;
	final ScrollView scrollView;

	TrackInfoScrollRunnable(final Radio423 radio, final ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
