package com.mivorio.dev9483.app93579;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interstitial that never appears: ids are zero, inflateView gives null, and setup, canShow,
 * showIn and show all return false.
 */
public final class NullInterstitialAd extends InlineBannerView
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
