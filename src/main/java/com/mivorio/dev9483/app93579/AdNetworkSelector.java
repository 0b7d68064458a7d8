/*
 * Keeps one lazily built instance per network in static fields and hands them out in two ways.
 * selectNetwork draws an offer from 0 to 99, splits 100 percent among the enabled networks, turns
 * the shares into running cutoffs and returns the network whose band holds the offer.
 * loadNextFallbackNetwork is reached through AdHolder when a banner fails; it steps fallbackIndex
 * along the chain and sets up the next network's view under a parent. Both paths make this
 * selector the network's adHolder and clear its shown flag. A successful random pick resets
 * fallbackIndex to 0.
 */
package com.mivorio.dev9483.app93579;

import android.view.View;

import java.util.Random;

/**
 * Picks a banner network either at random by percentage or step by step through a fallback chain.
 * All counters and network instances are static, so every instance of this class shares them.
 */
public final class AdNetworkSelector implements AdHolder
{

    /**
     * When false, no network is selected.
     */
    private static final boolean randomSelectionEnabled = true;
    
    /**
     * Whether LeadBolt is part of the network chain.
     */
    private static final boolean leadBoltEnabled = false;

    /**
     * Percentage of offers given to each network.
     */
    private static int admobPercentage = -1;
    private static int mobPartnerPercentage = -1;
    private static int adZerkPercentage = -1;
    private static int staticPercentage = -1;
    /**
     * Only read when leadBoltEnabled is true.
     */
    private static int leadBoltPercentage = -1;
    private static int adIQuityPercentage = -1;
    private static int amazonPercentage = -1;

    /**
     * These are the values that define the cut off limits in each Ad network.
     * The values are used with nextInt(100). If nextInt(100) < [?]CutOff, then
     * the associated network is chosen.
     */
    private static int admobCutOff = -1;
    private static int mobPartnerCutOff = -1;
    private static int adZerkCutOff = -1;
    private static int leadBoltCutOff = -1;
    private static int adIQuityCutOff = -1;
    private static int amazonCutOff = -1;
    private static int staticCutOff = -1;

    /**
     * Indicates if the percentages and cutoffs have been set up.
     */
    private static boolean percentagesInitialized = false;

    /**
     * Index of the last network tried in the fallback chain.
     */
    private static int fallbackIndex;

    /**
     * The highest index tried in the fallback chain
     */
    private static final int maxIndex;


    /**
     * Cached instances of each network
     */
    private static AdNetworkBase admobNetwork = null;
    private static AdNetworkFallback mobPartnerNetwork = null;
    private static NullBannerAd adZerkNetwork = null;
    private static LeadBoltNetwork leadBoltNetwork = null;
    private static NullAdNetwork adIQuityNetwork = null;
    private static NullInterstitialAd amazonNetwork = null;
    private static NullAdProvider staticNetwork = null;


    static void clearNetworkCache()
    {
        if(null != admobNetwork)
        {
        }

        if(null != mobPartnerNetwork)
        {
        }

        if(null != adZerkNetwork)
        {
        }

        if(null != leadBoltNetwork)
        {
        }

        if(null != adIQuityNetwork)
        {
        }

        if(null != amazonNetwork)
        {
        }

        if(null != staticNetwork)
        {
        }
    }


    static void refreshNetworkCache()
    {
        if(null != admobNetwork)
        {
        }

        if(null != mobPartnerNetwork)
        {
        }

        if(null != adZerkNetwork)
        {
        }

        if(null != leadBoltNetwork)
        {
        }

        if(null != adIQuityNetwork)
        {
        }

        if(null != amazonNetwork)
        {
        }

        if(null != staticNetwork)
        {
        }
    }


    static void reloadNetworkCache()
    {
        if(null != admobNetwork)
        {
        }

        if(null != mobPartnerNetwork)
        {
        }

        if(null != adZerkNetwork)
        {
        }

        if(null != leadBoltNetwork)
        {
        }

        if(null != adIQuityNetwork)
        {
        }

        if(null != amazonNetwork)
        {
        }

        if(null != staticNetwork)
        {
        }
    }


    static
    {
        // computeMaxIndex returns at most 2, so maxIndex is always 7 and the fallback loop scans
        // indexes 1 through 7.
        maxIndex = Math.max(computeMaxIndex(), 7);
    }


    private static int computeMaxIndex()
    {
        // One slot for AdMob, plus one when LeadBolt is enabled. That gives 1 now, or 2 with
        // LeadBolt.
        return 1 + (leadBoltEnabled ? 1 : 0);
    }


    private static InlineBannerView getAdMobNetwork()
    {
        // Created on first use, then the same instance is reused by both the random path and the
        // fallback path.
        if(null == admobNetwork)
        {
            admobNetwork = new AdNetworkBase();
        }

        return admobNetwork;
    }

    /**
     * Lazily creates and caches the LeadBolt network. With leadBoltEnabled a false constant,
     * neither path ever reaches this.
     */
    private static InlineBannerView getLeadBoltNetwork()
    {
        if(null == leadBoltNetwork)
        {
            leadBoltNetwork = new LeadBoltNetwork();
        }

        return leadBoltNetwork;
    }


    /**
     * Resets the fallback counter
     */
    @Override
    public final void resetIndex()
    {
        // After a reset, the next fallback call starts at index 1, which is AdMob.
        fallbackIndex = 0;
    }


    /**
     * Moves on to the next network of the fallback chain and sets it up
     * in the given parent view.
     */
    @Override
    public final void loadNextFallbackNetwork(View parentView)
    {
        // A null parent does nothing, and the fallback index does not advance either.
        if(null != parentView)
        {
            // Stays null when the scan passes every index without a match, and then neither block
            // below runs.
            InlineBannerView network = null;


            // The index advances before the scan. The first call after a reset gets AdMob. With
            // LeadBolt disabled, later calls find no network until the next reset.
            ++fallbackIndex;

            // go through the network chain
            for(int ix = fallbackIndex; ix <= maxIndex; ++ix)
            {
                // this is the AdMob network
                if(ix == 1)
                {
                    // Only index 1 (AdMob) yields a network, plus index 3 (LeadBolt) when it is
                    // enabled. Indexes 2 and 4 to 7 match nothing.
                    network = getAdMobNetwork();
                    break;
                }

                // this is the LeadBolt network
                if(leadBoltEnabled && ix == 3)
                {
                    network = getLeadBoltNetwork();
                    break;
                }
            }

            if(null != network)
            {
                // Same hand-off as in selectNetwork: this chain becomes the network's holder and
                // its shown flag is cleared.
                network.adHolder = this;
                network.shown = false;
            }

            if(null != network)
            {
                // The view is looked up by layout id, not by stub id. If it is not found under the
                // parent, setupView is skipped.
                final int resId = network.getLayoutId();

                View netView = ViewFinder.findView(parentView, resId);

                if(null != netView)
                {
                    // The boolean that setupView returns is not checked here; for AdNetworkBase it
                    // is always false.
                    network.setupView(netView);
                }
            }
        }
    }


    /**
     * Returns null when the offer falls past every cutoff, and in that case fallbackIndex is left
     * as it was.
     */
    public final InlineBannerView selectNetwork()
    {
        InlineBannerView network = null;

        // randomSelectionEnabled is a true constant, so this branch always runs.
        if(randomSelectionEnabled)
        {
            // this is used for choosing the networks based on a percentage
            Random rand = new Random();
            // Uniform in 0 to 99, compared below against the cumulative cutoffs.
            int offerIndex = rand.nextInt(100);

            // 1 with LeadBolt off, 2 with it on; it is the divisor of the split below.
            int networkCount = computeMaxIndex();

            int percent = 0;

            // check whether the offer coverage has reached 100%
            percent = admobPercentage + (leadBoltEnabled ? leadBoltPercentage : 0);

            // The initial -1 always triggers this split on the first call. 100 is divided evenly
            // and the remainder goes to AdMob. With LeadBolt off, AdMob gets 100; with it on, each
            // gets 50.
            if(percent != 100)
            {
                if(networkCount > 0)
                {
                    // rem is 0 for both 1 and 2 networks, so AdMob's share is exactly 100 /
                    // networkCount. After the first call AdMob holds 100, percent equals 100 and
                    // the split is skipped.
                    int rem = 100 % networkCount;
                    admobPercentage = rem + (100 / (networkCount == 1 ? 1 : networkCount));

                    if(leadBoltEnabled)
                    {
                        leadBoltPercentage = 100 / (networkCount == 1 ? 1 : networkCount);
                    }
                }
            }

            // The cutoffs are built from the percentages just computed, so this block has to come
            // after the split.
            if(!percentagesInitialized)
            {
                // Running total of the shares assigned so far; each network's cutoff is this total
                // plus its own share.
                int levelOut = 0;

                // Cutoffs are running sums. AdMob owns offers below admobCutOff, and LeadBolt owns
                // the band from there up to leadBoltCutOff, for example 50 and then 100.
                admobCutOff = levelOut + admobPercentage;
                levelOut = admobCutOff;

                if(leadBoltEnabled)
                {
                    leadBoltCutOff = levelOut + leadBoltPercentage;
                }


            }

            // With AdMob at 100, every offer from 0 to 99 picks AdMob.
            if(offerIndex < admobCutOff)
            {
                network = getAdMobNetwork();
            }
            else if(leadBoltEnabled && offerIndex < leadBoltCutOff)
            {
                network = getLeadBoltNetwork();
            }

            // Hand-off to the chosen network: this selector becomes its holder, so a failed banner
            // reports back here.
            if(null != network)
            {
                network.adHolder = this;
                network.shown = false;

                // A network picked at random restarts the fallback chain from its beginning.
                fallbackIndex = 0;
            }
        }

        // Callers get null when no band matched and need to check for it.
        return network;
    }
}
