/*
 * Feed screen for one RSS section; its refresh item goes through a listener that always calls
 * refresh(true).
 */
package com.mivorio.dev9483.app93579;

/** A news section: the RSS feed at R.string.rss14339_url. */
public class Rss14339 extends FeedActivity {
	private final RefreshListener refreshListener = new Rss14339RefreshListener(this);

	public Rss14339() {
		super(R.string.rss14339_url, false);
	}

	@Override
	void onRefreshItem() {
		refreshListener.onRefresh();
	}
}
