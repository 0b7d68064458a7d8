/*
 * Feed screen for the feed at its resource URL, which hands each refresh request to a
 * YoutubeReloadListener.
 */
package com.mivorio.dev9483.app93579;

/** A videos section: the YouTube (Atom) feed at R.string.youtube11327_url. */
public class Youtube11327 extends FeedActivity {
	private final YoutubeAction action = new YoutubeReloadListener(this);

	public Youtube11327() {
		super(R.string.youtube11327_url, true);
	}

	@Override
	void onRefreshItem() {
		action.onAction();
	}
}
