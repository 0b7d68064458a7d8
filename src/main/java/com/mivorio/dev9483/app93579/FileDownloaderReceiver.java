/*
 * Turns FileDownloader's four broadcasts into cache updates. Each one reads the source URI and
 * skips it when the URI is empty or the cache says it is not loading. It then sets the entry's
 * state and, for downloading, downloaded and error, sends the matching AudioCacheService
 * broadcast. Only the downloaded case locks the entry and reads the autoplay flag.
 */
package com.mivorio.dev9483.app93579;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto cache states and rebroadcasts them as AudioCache events. A
 * URI is handled only while cache.isLoading(uri) holds; results for entries not in a loading state
 * are ignored.
 */
public class FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String uri = null;
        String localPath = null;
        boolean autoplay = false;
        // This check is a separate if, outside the else-if chain below. The actions are distinct
        // strings, so at most one branch matches.
        if ("com.mivorio.dev9483.app93579.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            uri = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.FROM_URI");
            // cache is read without a null check. onDestroy unregisters this receiver before it
            // sets cache to null.
            if (uri != null && uri.length() > 0 && this.service.cache.isLoading(uri)) {
                localPath = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.TO_PATH");
                this.service.cache.setState(uri, CacheSource.DOWNLOADING);
                // localPath is null when the TO_PATH extra is missing, and is passed on as it is.
                this.service.broadcastDownloading(uri, localPath);
            }
        }
        if ("com.mivorio.dev9483.app93579.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            uri = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && this.service.cache.isLoading(uri)) {
                localPath = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.TO_PATH");
                // The finished entry is locked before its state becomes DOWNLOADED.
                this.service.cache.setLocked(uri, true);
                // The state is set before the broadcast, so the cache already reads DOWNLOADED
                // when the event goes out.
                this.service.cache.setState(uri, CacheSource.DOWNLOADED);
                // Autoplay defaults to false when the sender left the extra out.
                autoplay = intent.getBooleanExtra("com.mivorio.dev9483.app93579.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(uri, localPath, autoplay);
            }
        } else if ("com.mivorio.dev9483.app93579.FileDownloader.broadcast.CANCELLED".equals(action)) {
            uri = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && this.service.cache.isLoading(uri)) {
                // A cancellation only updates the state; no broadcast is sent from here.
                this.service.cache.setState(uri, CacheSource.CANCELLED);
            }
        } else if ("com.mivorio.dev9483.app93579.FileDownloader.broadcast.ERROR".equals(action)) {
            uri = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && this.service.cache.isLoading(uri)) {
                this.service.cache.setState(uri, CacheSource.ERROR);
                String errorMessage = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.ERROR_MESSAGE");
                // Without a message, a plain error with an empty FILE extra is sent.
                if (errorMessage == null || errorMessage.length() <= 0) {
                    this.service.broadcastError();
                } else {
                    // This broadcast carries both the URI and the message text.
                    this.service.broadcastErrorWithMessage(uri, errorMessage);
                }
            }
        }
    }
}
