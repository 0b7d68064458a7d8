/*
 * Feed screen for the feed at its resource URL, which hands each refresh request to a
 * YoutubeStopListener.
 */
package com.mivorio.dev9483.app93579;

/** A videos section: the YouTube (Atom) feed at R.string.youtube11328_url. */
public class Youtube11328 extends FeedActivity {
	private final YoutubeAction action = new YoutubeStopListener(this);

	public Youtube11328() {
		super(R.string.youtube11328_url, true);
	}

	@Override
	void onRefreshItem() {
		action.onAction();
	}
}
