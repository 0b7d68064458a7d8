/*
 * Reconciles cache entries with the playlist and playback state of a Radio146 screen off the main
 * thread, then refreshes that screen's list if anything changed. doInBackground walks each
 * playlist item: it unlocks cached items that auto-remove no longer protects, starts downloads for
 * queued items, marks stale playing states as stopped and restates the current item's state from
 * the audio service. It returns whether any cache entry was changed, and onPostExecute notifies
 * the list adapter only then and only if the task was not cancelled. The radio field must be set
 * before execution, because the constructor leaves it null.
 */
package com.mivorio.dev9483.app93579;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCleanupTask extends AsyncTask {
	Radio146 radio;

	CacheCleanupTask() {
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		Boolean updated = (Boolean) result;
		// Skips the refresh when the task was cancelled or no entry changed, so a cancelled run
		// leaves the list as it was.
		if (!this.isCancelled() && updated.booleanValue()) {
			BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	protected final Object doInBackground(Object[] params) {
		boolean updated = false;
		// Without a playlist or a cache service nothing is checked and the result is false.
		if (this.radio.playlist != null && this.radio.audioCacheService != null) {
			boolean autoRemove = CachePrefs.isAutoRemoveEnabled();
			boolean autoDownload = CachePrefs.isAutoDownload();
			// With no audio service bound, only the lock check runs, in the else branch below.
			if (this.radio.audioService != null) {
				boolean isPlaylistPlaying = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
				// When the service holds another playlist, AudioItem.empty() is what each item is
				// compared against for isItemPlaying.
				AudioItem playingItem = isPlaylistPlaying ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
				int size = this.radio.playlist.size();
				// isCancelled is checked on each pass, so a cancelled task stops partway and the
				// changes already made stay.
				for (int x = 0; x < size && !this.isCancelled(); x++) {
					AudioItem item = this.radio.playlist.getItem(x);
					if (item != null) {
						String url = item.getUri();
						boolean isItemPlaying = item.isSameItem(playingItem);
						if (this.radio.audioCacheService.isCached(url)) {
							CacheItem ci = this.radio.audioCacheService.getItem(url);
							boolean keep;
							if (ci.isLocked()) {
								// stays locked only while auto-remove protects the item
								keep = true;
								if (!autoRemove || !this.radio.isCached(url)) {
									keep = false;
								}
								if (!keep) {
									this.radio.audioCacheService.setLocked(url, false);
									updated = true;
								}
							}
							CacheSource source = ci.getState();
							// A queued item starts a download only when auto-download is on, the
							// item is downloadable and its source is not local; both download
							// flags are passed as false.
							if (autoDownload && source == CacheSource.QUEUED) {
								if (item.isDownloadable() && !item.getSourceType().isLocal()) {
									this.radio.audioCacheService.download(item.getUri(), false, false);
								}
							} else if (
								source == CacheSource.PLAYING || source == CacheSource.STREAMING || source == CacheSource.PAUSED) {
								// items no longer being played are marked stopped
								keep = false;
								// The current item is exempt from the reset while it plays or
								// pauses, because it is re-stated below.
								if (isPlaylistPlaying && isItemPlaying
										&& (this.radio.audioService.isPlaying() || this.radio.audioService.isPaused())) {
									keep = true;
								}
								if (!keep) {
									this.radio.audioCacheService.setState(url, CacheSource.STOPPED);
									updated = true;
								}
							}
						}
						// This runs even when the url is not cached; a playing item becomes
						// STREAMING or PLAYING depending on isStreaming, and a paused one becomes
						// PAUSED.
						if (isPlaylistPlaying && isItemPlaying) {
							if (this.radio.audioService.isPlaying()) {
								if (this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.setState(url, CacheSource.STREAMING);
									updated = true;
								} else {
									this.radio.audioCacheService.setState(url, CacheSource.PLAYING);
									updated = true;
								}
							} else if (this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.setState(url, CacheSource.PAUSED);
								updated = true;
							}
						}
					}
				}
			} else {
				// Same lock check as above, without any play-state handling, since no service is
				// bound.
				boolean keep;
				int size = this.radio.playlist.size();
				for (int x = 0; x < size && !this.isCancelled(); x++) {
					AudioItem item = this.radio.playlist.getItem(x);
					if (item != null) {
						String url = item.getUri();
						if (this.radio.audioCacheService.isCached(url)) {
							CacheItem ci = this.radio.audioCacheService.getItem(url);
							if (ci.isLocked()) {
								keep = true;
								if (!autoRemove || !this.radio.isCached(url)) {
									keep = false;
								}
								if (!keep) {
									this.radio.audioCacheService.setLocked(url, false);
									updated = true;
								}
							}
						}
					}
				}
			}
		}
		// The boxed result is handed to onPostExecute on the main thread.
		return new Boolean(updated);
	}
}
