/*
 * Adapts RefreshListener to Rss15120, keeping the screen so each request reaches its refresh
 * method.
 */
package com.mivorio.dev9483.app93579;

final class Rss15120RefreshListener implements RefreshListener
{
	final Rss15120 activity;

	Rss15120RefreshListener(final Rss15120 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onRefresh()
	{
		// Every refresh request is passed on with true.
		activity.refresh(true);
	}
}
