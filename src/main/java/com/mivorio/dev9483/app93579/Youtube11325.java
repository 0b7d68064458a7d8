/*
 * Feed screen for the feed at its resource URL, which hands each refresh request to a
 * YoutubeShowListener.
 */
package com.mivorio.dev9483.app93579;

/** A videos section: the YouTube (Atom) feed at R.string.youtube11325_url. */
public class Youtube11325 extends FeedActivity {
	private final YoutubeAction action = new YoutubeShowListener(this);

	public Youtube11325() {
		super(R.string.youtube11325_url, true);
	}

	@Override
	void onRefreshItem() {
		action.onAction();
	}
}
