/*
 * Registered by an AudioCacheService and writes straight into that service's fields. Every result
 * clears loading and loadingFile and is passed on through the service's broadcast helpers. A
 * LOADED result also installs the new map as the service's cache and attaches a listener to it.
 */
package com.mivorio.dev9483.app93579;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader results. Only a result whose FILENAME matches loadingFile is acted on;
 * late results from earlier loads are dropped.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    /**
     * The service whose loading state and cache this receiver updates.
     */
    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String file = null;
        if ("com.mivorio.dev9483.app93579.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            file = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.FILENAME");
            if (file != null && file.equals(this.service.loadingFile)) {
                // The loaded file becomes pendingSaveFile, so it is the one written back on
                // destroy or before the next switch.
                this.service.pendingSaveFile = file;
                // The loaded map replaces the service's cache; the listener is attached to the new
                // map below.
                this.service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev9483.app93579.extra.AUDIO_CACHE");
                // A queued request for the same file is already met by this load, so it is dropped
                // instead of being loaded twice.
                if (file.equals(this.service.pendingLoadFile)) {
                    this.service.pendingLoadFile = "";
                }
                // Has to come after the cache is replaced; a listener on the old map would no
                // longer hear state changes.
                this.service.cache.addListener(new AudioCacheLoaderListener(this));
                this.service.broadcastLoaded(file);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        } else if ("com.mivorio.dev9483.app93579.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            // CANCELLED and ERROR end the load the same way, but they leave the service's previous
            // cache in place.
            file = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.FILENAME");
            if (file != null && file.equals(this.service.loadingFile)) {
                this.service.broadcastCancelled(file);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        } else if ("com.mivorio.dev9483.app93579.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            file = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.FILENAME");
            if (file != null && file.equals(this.service.loadingFile)) {
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }
    }
}
