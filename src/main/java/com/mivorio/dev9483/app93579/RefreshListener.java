/*
 * Single callback a feed screen fires to request fresh content.
 */
package com.mivorio.dev9483.app93579;

/** A feed screen's refresh request. */
interface RefreshListener {
	void onRefresh();
}
