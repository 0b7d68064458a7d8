/*
 * One-method callback that a screen calls when a refresh is asked for.
 */
package com.mivorio.dev9483.app93579;

/** A YouTube screen's refresh request. */
interface YoutubeAction {
	void onAction();
}
