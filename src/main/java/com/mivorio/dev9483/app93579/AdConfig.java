/*
 * Static holder of ad settings: per-network percentages, five of which start at -1 and one at 0, a
 * loaded flag, and fallback, interstitial and banner network slots that start null.
 */
package com.mivorio.dev9483.app93579;

public final class AdConfig
{
    private static int admobPercent = -1;
    private static int mobPartnerPercent = -1;
    private static int adZerkPercent = 0;
    private static int staticPercent = -1;
    private static int leadBoltPercent = -1;
    private static int adIQuityPercent = -1;
    private static boolean configLoaded = false;

    /**
     * This is the fall back network
     */
    private static FallbackAdProvider fallbackNetwork = null;

    private static InterstitialAdNetwork interstitialNetwork = null;

    private static NullAdWebView bannerNetwork = null;


    static void loadAdConfig()
    {
    }


    static void applyAdConfig()
    {
    }


    static void resetCounters()
    {
    }
}
