/*
 * Feed screen for the feed at its resource URL, which hands each refresh request to a
 * YoutubeHideListener.
 */
package com.mivorio.dev9483.app93579;

/** A videos section: the YouTube (Atom) feed at R.string.youtube11324_url. */
public class Youtube11324 extends FeedActivity {
	private final YoutubeAction action = new YoutubeHideListener(this);

	public Youtube11324() {
		super(R.string.youtube11324_url, true);
	}

	@Override
	void onRefreshItem() {
		action.onAction();
	}
}
