/*
 * Lets a banner report back: on failure it asks for the next network under a view, and on success
 * it restarts the chain.
 */
package com.mivorio.dev9483.app93579;

import android.view.View;

/**
 * The mediation chain a banner reports back to: a failed ad moves on to the next network, a
 * received one restarts the chain.
 */
interface AdHolder {
	void loadNextFallbackNetwork(View view);

	void resetIndex();
}
