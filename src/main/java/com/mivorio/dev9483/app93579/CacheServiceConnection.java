/*
 * Binding callback that stores the bound AudioCacheService and a bound flag in the owning
 * AudioService on connect, and clears both on disconnect.
 */
package com.mivorio.dev9483.app93579;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
    final AudioService service;

    CacheServiceConnection(AudioService service)
    {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName component, IBinder binder)
    {
        // The cast assumes the binder is a ServiceBinder; any other binder type throws
        // ClassCastException.
        service.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        service.cacheServiceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName component)
    {
        service.cacheServiceBound = false;
        service.cacheService = null;
    }
}
