/*
 * Static cache settings: whether external storage is mounted, plus two flags whose values never
 * change while the app runs.
 */
package com.mivorio.dev9483.app93579;

import android.os.Environment;

/**
 * The cache's settings. The app has no settings screen for them, so the two flags keep their
 * defaults: downloaded files stay locked while the screen still has them cached, and queued
 * downloads are not restarted by the screens' cache tasks.
 */
final class CachePrefs {
	private CachePrefs() {
	}

	/** The cache lives on external storage: true while it is mounted. */
	static boolean isStorageAvailable() {
		// Only the exact MEDIA_MOUNTED state counts, so a read-only or removed card both report
		// the cache as unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Keep a downloaded entry locked while its screen reports it cached. */
	static boolean isAutoRemoveEnabled() {
		return true;
	}

	/** Start QUEUED entries' downloads again. */
	static boolean isAutoDownload() {
		return false;
	}
}
