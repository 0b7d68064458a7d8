/*
 * Adapts RefreshListener to Rss14339, keeping the screen so each request reaches its refresh
 * method.
 */
package com.mivorio.dev9483.app93579;

final class Rss14339RefreshListener implements RefreshListener
{
	final Rss14339 activity;

	Rss14339RefreshListener(final Rss14339 activity)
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
