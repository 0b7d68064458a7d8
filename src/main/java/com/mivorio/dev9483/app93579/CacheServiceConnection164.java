/*
 * Connects Radio164 to the audio cache service. On connect it stores the service, sets the bound
 * flag and asks the service for the screen's cache file by its fixed name. On disconnect it clears
 * the flag and calls the screen's cache-connection reset.
 */
package com.mivorio.dev9483.app93579;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Manages interaction with the cache service.
 */
final class CacheServiceConnection164 implements ServiceConnection {
	private final Radio164 activity;

	CacheServiceConnection164(Radio164 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheServiceBound = true;
		activity.cacheService.requestFile("Radio164_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
		Radio164.resetCacheConnection(activity);
	}
}
