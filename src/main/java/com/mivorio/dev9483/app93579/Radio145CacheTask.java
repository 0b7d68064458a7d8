package com.mivorio.dev9483.app93579;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that clears cache locks and reconciles each item's playback
 * state with the attached audio service. The result tells the UI thread whether the list needs a
 * refresh.
 */
final class Radio145CacheTask extends AsyncTask<Void, Void, Boolean> {
	Radio145 activity;
	
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean itemsChanged = false;
		// With no playlist or no cache service there is nothing to reconcile, so the task returns
		// false and no refresh happens.
		if (activity.playlist != null && activity.audioCacheService != null) {
			boolean autoCleanup = CachePrefs.isAutoRemoveEnabled();
			boolean queueEnabled = CachePrefs.isAutoDownload();
			
			int count;
			
			// if the audio player service is currently attached, then we can try to determine
			// what is currently playing and mark it appropriately on the list of audio items
			if (activity.audioService != null) {
				// When a different playlist is playing, entries are compared against an empty item
				// rather than that playlist's track.
				boolean isCurrentPlaylistPlaying = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem currentItem = isCurrentPlaylistPlaying ? 
						activity.audioService.getCurrentItem() : AudioItem.empty();
				
				count = activity.playlist.size();
				for (int i = 0; i < count; i++) {
					// Cancellation is checked per item so a long playlist stops early. Changes
					// already made remain.
					if (isCancelled()) break;
					AudioItem item = activity.playlist.getItem(i);
					if (item == null) continue;
					String itemKey = item.getUri();
					boolean itemIsCurrentPlayItem = item.isSameItem(currentItem);
					
					if (activity.audioCacheService.isCached(itemKey)) {
						CacheItem cacheItem = activity.audioCacheService.getItem(itemKey);
						// An item keeps its lock only when auto cleanup is on and its file is on
						// disk.
						if (cacheItem.isLocked() && !(autoCleanup && activity.isCached(itemKey))) {
							activity.audioCacheService.setLocked(itemKey, false);
							itemsChanged = true;
						}
						
						CacheSource source = cacheItem.getState();
						// With queueing enabled, a queued item skips the stop check and is only
						// requeued below.
						if (!queueEnabled || source != CacheSource.QUEUED) {
							if ((source == CacheSource.PLAYING || source == CacheSource.STREAMING || source == CacheSource.PAUSED)
									&& (isCurrentPlaylistPlaying == false 
										|| itemIsCurrentPlayItem == false
										|| !(activity.audioService.isPlaying() || activity.audioService.isPaused()))) {
								activity.audioCacheService.setState(itemKey, CacheSource.STOPPED);
								itemsChanged = true;
							}
						} else if (item.isDownloadable() && !activity.isCached(item.getUri())) {
							// return the item to the download queue if it is listed as a queued item but
							// doesn't actually exist in the download queue 
							activity.audioCacheService.download(item.getUri(), false, false);
						}
					}
									
					// This runs after the stop check, so the current item ends in its live state.
					if (isCurrentPlaylistPlaying && itemIsCurrentPlayItem) {
						if (activity.audioService.isPlaying()) {
							if (activity.audioService.isStreaming()) {
								activity.audioCacheService.setState(itemKey,
										CacheSource.STREAMING);
								itemsChanged = true;
							} else {
								activity.audioCacheService.setState(itemKey,
										CacheSource.PLAYING);
								itemsChanged = true;
							}
						} else if (activity.audioService.isPaused()) {
							activity.audioCacheService.setState(itemKey, CacheSource.PAUSED);
							itemsChanged = true;
						}
					}
				}
			} else {
				// Without the audio service, only cache locks are cleared and playback states
				// stay untouched.
				count = activity.playlist.size();
				for (int i = 0; i < count; i++) {
					if (isCancelled()) break;
					AudioItem item = activity.playlist.getItem(i);
					if (item == null) continue;
					String itemKey = item.getUri();
					if (activity.audioCacheService.isCached(itemKey)) {
						CacheItem cacheItem = activity.audioCacheService.getItem(itemKey);
						if (cacheItem.isLocked() && !(autoCleanup && activity.isCached(itemKey))) {
							activity.audioCacheService.setLocked(itemKey, false);
							itemsChanged = true;
						}
					}
				}
			}
		}
		
		return new Boolean(itemsChanged);
	}

	/**
	 * Runs on the UI thread. It redraws the list only when something changed and the task was not
	 * cancelled.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		// mark the list items as having been changed so that they get refreshed
        if (!isCancelled() && result) {
        	BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        	if (adapter != null) adapter.notifyDataSetChanged();
        }
	}

	@Override
	protected void onCancelled() {
	
	}
}
