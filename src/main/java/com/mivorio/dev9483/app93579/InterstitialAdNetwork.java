package com.mivorio.dev9483.app93579;

/**
 * Interstitial network of AdConfig; only its type is used (the field is never assigned).
 */
final class InterstitialAdNetwork {
}
