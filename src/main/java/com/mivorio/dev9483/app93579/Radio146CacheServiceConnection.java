/*
 * Attaches the cache service to the Radio146 screen. On connect it stores the service, marks it
 * bound and asks it for this screen's cache file. On disconnect it clears both the flag and the
 * stored reference, so later code sees no service.
 */
package com.mivorio.dev9483.app93579;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio146CacheServiceConnection implements ServiceConnection {
	final Radio146 radio;

	Radio146CacheServiceConnection(Radio146 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.requestFile("Radio146_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.cacheServiceBound = false;
		radio.audioCacheService = null;
	}
}
