/*
 * Fills the network slot with an object that declines everything. A caller that tests setupView,
 * canShow, showIn or show always sees false and skips the ad.
 */
package com.mivorio.dev9483.app93579;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Do-nothing network: both ids are zero, no view is inflated, and every setup, readiness or show
 * call returns false.
 */
public final class NullAdNetwork extends InlineBannerView
{
	@Override
	protected final int getLayoutId()
	{
		return 0;
	}

	@Override
	protected final int getViewStubId()
	{
		return 0;
	}

	@Override
	public final View inflateView(final LayoutInflater inflater)
	{
		// Returns null instead of a view, so callers that inflate must handle a missing view.
		return null;
	}

	@Override
	protected final boolean setupView(final View view)
	{
		return false;
	}

	@Override
	protected final boolean canShow()
	{
		return false;
	}

	@Override
	public final boolean showIn(final Activity activity)
	{
		return false;
	}

	@Override
	public final boolean show(final Activity activity, final ViewGroup group, final SlideDirection direction)
	{
		return false;
	}
}
