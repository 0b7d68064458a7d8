/*
 * Watches the saver's results for AudioCacheService and writes straight into its fields. A result
 * for any file other than savingFile is ignored. After saving is cleared, the queued
 * pendingLoadFile, if any, goes to loadCache, so a switch of cache file runs the save and then the
 * load, in that order.
 */
package com.mivorio.dev9483.app93579;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver results, for savingFile only. Saved, cancelled and error all end the
 * save the same way. They clear the in-flight state and start any load queued by requestFile, so a
 * failed save never blocks the switch.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver {
    /**
     * The service whose saving and pending-load fields this receiver updates.
     */
    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String file = null;
        if ("com.mivorio.dev9483.app93579.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            file = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.FILENAME");
            // Matching savingFile keeps a late result from an older save from ending the current
            // one.
            if (file != null && file.equals(this.service.savingFile)) {
                this.service.broadcastSaved(file);
                // Cleared before loadCache is called, so the load starts with no save marked as in
                // flight.
                this.service.saving = false;
                this.service.savingFile = "";
                // Null and empty both mean no load is queued.
                if (this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0) {
                    this.service.loadCache(this.service.pendingLoadFile);
                    // loadCache clears pendingLoadFile when it starts a load. Clearing it here
                    // also covers the case where loadCache returned early.
                    this.service.pendingLoadFile = "";
                }
            }
        } else if ("com.mivorio.dev9483.app93579.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            file = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.FILENAME");
            if (file != null && file.equals(this.service.savingFile)) {
                // Only the broadcast sent differs from SAVED.
                this.service.broadcastCancelled(file);
                this.service.saving = false;
                this.service.savingFile = "";
                if (this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0) {
                    this.service.loadCache(this.service.pendingLoadFile);
                    this.service.pendingLoadFile = "";
                }
            }
        } else if ("com.mivorio.dev9483.app93579.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            file = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.FILENAME");
            if (file != null && file.equals(this.service.savingFile)) {
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFile = "";
                if (this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0) {
                    this.service.loadCache(this.service.pendingLoadFile);
                    this.service.pendingLoadFile = "";
                }
            }
        }
    }
}
