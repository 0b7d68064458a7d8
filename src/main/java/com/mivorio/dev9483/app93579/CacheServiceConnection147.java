/*
 * Connects Radio147 to the AudioCacheService. On connect it keeps the service taken from the
 * binder, marks it bound and asks it for the cache file. On disconnect it drops both the flag and
 * the service reference.
 */
package com.mivorio.dev9483.app93579;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection147 implements ServiceConnection {
	final Radio147 radio;

	CacheServiceConnection147(Radio147 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder, or this cast throws.
		this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		// The flag holds only while the cache service is bound; disconnecting clears it and the
		// cache service.
		this.radio.cacheServiceBound = true;
		this.radio.audioCacheService.requestFile("Radio147_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.radio.cacheServiceBound = false;
		this.radio.audioCacheService = null;
	}
}
