/*
 * Connects Radio144 to the AudioCacheService. On connect it takes the service from the binder,
 * sets cacheBound and loads the cache file. On disconnect it clears the flag and the radio's cache
 * state through Radio144.clearCacheState.
 */
package com.mivorio.dev9483.app93579;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection144 implements ServiceConnection {
	final Radio144 radio;

	CacheServiceConnection144(Radio144 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.radio.audioCacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());
		this.radio.cacheBound = true;
		// The cache file name is fixed, and it is loaded on every connect.
		this.radio.audioCacheService.loadCache("Radio144_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.cacheBound = false;
		Radio144.clearCacheState(this.radio);
	}
}
