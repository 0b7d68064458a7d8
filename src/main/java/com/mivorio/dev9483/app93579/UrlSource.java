/*
 * Callback that gets a resolved URL together with its fallback.
 */
package com.mivorio.dev9483.app93579;

/**
 * Receives a resolved stream URL and a backup URL to try when the first is unusable.
 */
interface UrlSource
{
	void onUrlSelected(String url, String backupUrl);
}
