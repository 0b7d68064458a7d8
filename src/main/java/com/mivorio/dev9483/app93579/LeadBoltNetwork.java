package com.mivorio.dev9483.app93579;

/**
 * Stand-in for the LeadBolt banner network (its SDK is not rebuilt here): like the AdMob stand-in, it
 * never shows an ad.
 */
final class LeadBoltNetwork extends AdNetworkBase {
}
