/*
 * Picks the next ad network to try after a failure and sets it up inside the failed ad's view. All
 * state is static, so every instance shares one current index, the per-network index and cutoff
 * slots, and the lazily created network objects. resetIndex rewinds to 0 when an ad arrives. Each
 * loadNextFallbackNetwork call first advances the index and then scans the remaining slots up to
 * maxIndex.
 */
package com.mivorio.dev9483.app93579;

import android.view.View;

public final class AdNetworkChain implements AdHolder
{
	private static final boolean leadBoltEnabled = false;
	private static final boolean testMode = false;
	private static int admobIndex = -1;
	private static int mobPartnerIndex = -1;
	private static int adZerkIndex = -1;
	private static int staticIndex = 0;
	private static int leadBoltIndex = -1;
	private static int adIQuityIndex = -1;
	private static int amazonIndex = -1;
	private static int admobCutOff = -1;
	private static int mobPartnerCutOff = -1;
	private static int adZerkCutOff = -1;
	private static int leadBoltCutOff = -1;
	private static int adIQuityCutOff = -1;
	private static int amazonCutOff = -1;
	private static int staticCutOff = -1;
	private static AdNetworkFallback fallbackNetwork;
	private static NullBannerAd nullBannerAd;
	private static LeadBoltNetwork leadBoltNetwork;
	private static NullAdNetwork nullAdNetwork;
	private static NullInterstitialAd nullInterstitialAd;
	private static AdNetworkTracker adTracker;
	private static AdNetworkBase baseNetwork;
	private static boolean percentagesInitialized = false;
	/**
	 * Evaluates to 7 whichever way the flag is set, since 7 exceeds both 0 and 1, so a scan never
	 * goes past slot 7.
	 */
	private static final int maxIndex = Math.max(leadBoltEnabled ? 1 : 0, 7);
	private static int currentIndex;

	/**
	 * Advances to the next fallback network after the current index and sets it up inside the given view.
	 *
	 * @param view the view that holds the ad layout
	 */
	@Override
	public final void loadNextFallbackNetwork(final View view)
	{
		if (view != null) {
			// The index advances before the scan, so the slot at the old index is skipped. After
			// resetIndex, the first failure scans slots 1 to 7, and once the index passes 7 the
			// loop body does not run.
			currentIndex = currentIndex + 1;
			InlineBannerView adNetwork = null;
			for (int i = currentIndex; i <= maxIndex; ++i) {
				if (leadBoltEnabled && i == leadBoltIndex) {
					// Created on first use and then reused by later calls through the static
					// field.
					if (leadBoltNetwork == null) {
						leadBoltNetwork = new LeadBoltNetwork();
					}
					adNetwork = leadBoltNetwork;
					break;
				}
			}

			if (adNetwork != null) {
				adNetwork.adHolder = this;
				adNetwork.shown = true;
			}
			if (adNetwork != null) {
				// The network's view is found by its layout id inside the given view, and setup
				// happens only when that view is found.
				final View locatedView = ViewFinder.findView(view, adNetwork.getLayoutId());
				if (locatedView != null) {
					adNetwork.setupView(locatedView);
					return;
				}
			}
		}
	}

	@Override
	public final void resetIndex()
	{
		currentIndex = 0;
	}

	// Lifecycle hook; currently no network needs any work here.
	static void initNetworks()
	{
		if (baseNetwork != null) {
		}
		if (fallbackNetwork != null) {
		}
		if (nullBannerAd != null) {
		}
		if (leadBoltNetwork != null) {
		}
		if (nullAdNetwork != null) {
		}
		if (nullInterstitialAd != null) {
		}
		if (adTracker != null) {
		}
	}

	// Lifecycle hook; currently no network needs any work here.
	static void resetNetworks()
	{
		if (baseNetwork != null) {
		}
		if (fallbackNetwork != null) {
		}
		if (nullBannerAd != null) {
		}
		if (leadBoltNetwork != null) {
		}
		if (nullAdNetwork != null) {
		}
		if (nullInterstitialAd != null) {
		}
		if (adTracker != null) {
		}
	}

	// Lifecycle hook; currently no network needs any work here.
	static void onActivityResumed()
	{
		if (baseNetwork != null) {
		}
		if (fallbackNetwork != null) {
		}
		if (nullBannerAd != null) {
		}
		if (leadBoltNetwork != null) {
		}
		if (nullAdNetwork != null) {
		}
		if (nullInterstitialAd != null) {
		}
		if (adTracker != null) {
		}
	}
}
