/*
 * Forwards app lifecycle events to four shared static components, calling them in a fixed order
 * for each event. Ads are shown through whichever banner view the network selector returns at that
 * moment. Both show methods return false when the selector returns null; otherwise they return the
 * network's own result.
 */
package com.mivorio.dev9483.app93579;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Forwards lifecycle events to the ad components and shows ads through the currently selected network.
 */
public final class AdManager
{
	private static AdNetworkSelector networkProvider = new AdNetworkSelector();
	private static AdNetworkChain networkChain = new AdNetworkChain();
	private static AdConfig adStateHolder = new AdConfig();
	private static AdPendingHolder adTimer = new AdPendingHolder();

	static void resetAdNetworks()
	{
		// Runs the chain first, then the network cache, counters and pending timer. The selector
		// cache is only cleared here, while initAdNetworks refreshes it.
		networkChain.resetNetworks();
		networkProvider.clearNetworkCache();
		adStateHolder.resetCounters();
		adTimer.reset();
	}

	static void initAdNetworks()
	{
		networkChain.initNetworks();
		networkProvider.refreshNetworkCache();
	}

	static void onActivityResumedAds(final Activity activity)
	{
		networkChain.onActivityResumed();
		networkProvider.reloadNetworkCache();
		adStateHolder.loadAdConfig();
		adTimer.onActivityResumed();
	}

	static void onBackPressedAds(final Activity activity)
	{
		adStateHolder.applyAdConfig();
		adTimer.onBackPressed();
	}

	public static boolean hasPendingAd()
	{
		return false;
	}

	public static void clearPendingAd()
	{

	}

	private static InlineBannerView currentAdNetwork()
	{
		// The selector is asked again on every call, so two calls in a row may reach different
		// networks.
		return AdManager.networkProvider.selectNetwork();
	}

	public static boolean isAdReady(final Activity activity)
	{
		boolean result = false;
		final InlineBannerView adNetwork = currentAdNetwork();
		if (adNetwork != null) {
			// Readiness is taken from the result of showIn on the selected network.
			result = adNetwork.showIn(activity);
		}

		return result;
	}

	public static boolean showAdIn(final Activity activity, final ViewGroup viewGroup)
	{
		boolean result = false;
		final InlineBannerView adNetwork = currentAdNetwork();
		if (adNetwork != null) {
			result = adNetwork.show(activity, viewGroup, SlideDirection.NONE);
		}

		return result;
	}
}
