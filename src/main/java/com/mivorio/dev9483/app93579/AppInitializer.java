/*
 * Holds only static code: the private constructor blocks instances, and initialize takes the
 * activity but reads nothing from it.
 */
package com.mivorio.dev9483.app93579;

import android.app.Activity;

/**
 * App-wide start-up work, run by each radio screen at the end of onCreate. This app has none left
 * to do: the ad classes and the cache settings need no set-up.
 */
final class AppInitializer {
	private AppInitializer() {
	}

	static void initialize(Activity activity) {
	}
}
