/*
 * Feed screen for the feed at its resource URL, which hands each refresh request to a
 * YoutubeRefreshListener.
 */
package com.mivorio.dev9483.app93579;

/** A videos section: the YouTube (Atom) feed at R.string.youtube11326_url. */
public class Youtube11326 extends FeedActivity {
	private final YoutubeAction action = new YoutubeRefreshListener(this);

	public Youtube11326() {
		super(R.string.youtube11326_url, true);
	}

	@Override
	void onRefreshItem() {
		action.onAction();
	}
}
