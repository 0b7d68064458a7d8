package com.mivorio.dev9483.app93579;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles the cache entries of the activity's playlist with the audio
 * service. The Boolean it returns tells onPostExecute whether the list needs redrawing.
 */
final class PlaylistCacheSyncTask147 extends AsyncTask<Object, Object, Object> {
	Radio147 activity;
	
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Set only when a lock or state is written, so the adapter is refreshed only after a real
		// change. Starting a download does not set it.
		boolean changed = false;
        // Without a playlist or a cache service there is nothing to reconcile, so the pass reports
        // no change.
        if (activity.playlist == null || activity.audioCacheService == null) {
        	return new Boolean(changed);
        }

        boolean autoCleanup = CachePrefs.isAutoRemoveEnabled();
        boolean isAutoDownload = CachePrefs.isAutoDownload();
        if (activity.audioService != null) {
            boolean isPlaylistPlaying = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            // When another playlist is playing, items are compared with the empty item, so no
            // entry here counts as current.
            AudioItem currentItem = isPlaylistPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
            final int count = activity.playlist.size();
            // Cancellation is checked before each item. A cancelled pass stops partway and keeps
            // the writes already made.
            for (int n = 0; (n < count) && !isCancelled(); n++) {
            	AudioItem item = activity.playlist.getItem(n);
            	if (item == null) {
            		continue;
            	}
            	String uri = item.getUri();
            	boolean isCurrent = item.isSameItem(currentItem);
            	if (activity.audioCacheService.isCached(uri)) {
            		CacheItem cachedItem = activity.audioCacheService.getItem(uri);

            		// Unlock locked items unless they are pinned.
            		if (cachedItem.isLocked()) {
            			// Pinned items stay locked only while auto cleanup is on. Otherwise
            			// every locked item is unlocked.
            			boolean ignore = autoCleanup && activity.isTrackCached(uri);
            			if (!ignore) {
            				activity.audioCacheService.setLocked(uri, false);
            				changed = true;
            			}
            		}

            		// Check the state of the item.
            		CacheSource source = cachedItem.getState();

            		// Start downloading queued items that can be cached.
            		if (isAutoDownload && (source == CacheSource.QUEUED)) {
            			if (item.isDownloadable()) {
            				if (!item.getSourceType().isLiveStream()) {
            					activity.audioCacheService.download(item.getUri(), false, false);
            				}
            			}
            		}

            		// Check for orphans and return them to the stopped state.
            		else if ((source == CacheSource.PLAYING) || (source == CacheSource.STREAMING) || (source == CacheSource.PAUSED)) {
            			// A playing, streaming or paused state is kept only for the service's current
            			// item of this same playlist while it plays or pauses. Any other such entry is
            			// reset to stopped.
            			if (!isPlaylistPlaying || !isCurrent || !(activity.audioService.isPlaying() || activity.audioService.isPaused())) {
            				activity.audioCacheService.setState(uri, CacheSource.STOPPED);
            				changed = true;
            			}
            		}
            	}

            	// Update the state of the currently playing item, if it is from the current playlist.
            	if (isPlaylistPlaying && isCurrent) {
           			// Runs whether or not the item is cached. A current item that is neither
           			// playing nor paused keeps its state.
           			if (activity.audioService.isPlaying()) {
           				if (activity.audioService.isStreaming()) {
                			activity.audioCacheService.setState(uri, CacheSource.STREAMING);
           				} else {
           					activity.audioCacheService.setState(uri, CacheSource.PLAYING);
           				}
           				changed = true;
           			} else if (activity.audioService.isPaused()) {
            			activity.audioCacheService.setState(uri, CacheSource.PAUSED);
            			changed = true;
            		}
            	}
            }
        }

        // Without the audio service, only unlock the locked cached items.
        else {
            final int count = activity.playlist.size();
            for (int n = 0; (n < count) && !isCancelled(); n++) {
            	AudioItem item = activity.playlist.getItem(n);
            	if (item == null) {
            		continue;
            	}
            	
            	String uri = item.getUri();
            	if (!activity.audioCacheService.isCached(uri)) {
            		continue;
            	}

            	CacheItem cachedItem = activity.audioCacheService.getItem(uri);
        		if (!cachedItem.isLocked()) {
        			continue;
        		}

        		boolean ignore = autoCleanup && activity.isTrackCached(uri);
				if (!ignore) {
    				activity.audioCacheService.setLocked(uri, false);
    				changed = true;
				}
            }
        }

        return new Boolean(changed);
	}

	@Override
	protected final void onPostExecute(Object result) {
		// A cancelled pass never touches the adapter, even if it had already written changes.
		if (isCancelled()) {
			return;
		}

		if (((Boolean) result).booleanValue()) {
        	// Assumes the list adapter is a BaseAdapter; a null adapter is skipped.
        	BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        	if (adapter != null) {
        		adapter.notifyDataSetChanged();
        	}
        }
	}
}
