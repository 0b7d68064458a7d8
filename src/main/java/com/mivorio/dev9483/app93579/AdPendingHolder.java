/*
 * No state is kept, so these calls can come in any order and any number of times.
 */
package com.mivorio.dev9483.app93579;

/**
 * Pending (interstitial) ad timer of AdManager. No ad network is rebuilt, so no ad is ever
 * pending and each lifecycle call has nothing to do.
 */
final class AdPendingHolder {
	void reset() {
	}

	void onActivityResumed() {
	}

	void onBackPressed() {
	}
}
