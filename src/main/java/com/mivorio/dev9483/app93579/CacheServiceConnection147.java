package com.mivorio.dev9483.app93579;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection147 implements ServiceConnection {
	final Radio147 radio;

	CacheServiceConnection147(Radio147 r) {
		this.radio = r;
	}

	public final void onServiceConnected(ComponentName arg0, IBinder arg1) {
		this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) arg1).getService();
		// Downloads stay enabled only while the cache service is bound; disconnecting turns them
		// off and clears cache state.
		this.radio.downloadsEnabled = true;
		this.radio.audioCacheService.requestFile("Radio147_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName arg0) {
		this.radio.downloadsEnabled = false;
		this.radio.audioCacheService = null;
	}
}
