package com.mivorio.dev9483.app93579;

/**
 * Ad tracking network of AdNetworkChain; only its type is used (the field is never assigned).
 */
final class AdNetworkTracker {
}
