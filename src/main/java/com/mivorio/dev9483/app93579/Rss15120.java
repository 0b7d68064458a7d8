/*
 * Feed screen for one RSS section; its refresh item goes through a listener that always calls
 * refresh(true).
 */
package com.mivorio.dev9483.app93579;

/** A news section: the RSS feed at R.string.rss15120_url. */
public class Rss15120 extends FeedActivity {
	private final RefreshListener refreshListener = new Rss15120RefreshListener(this);

	public Rss15120() {
		super(R.string.rss15120_url, false);
	}

	@Override
	void onRefreshItem() {
		refreshListener.onRefresh();
	}
}
