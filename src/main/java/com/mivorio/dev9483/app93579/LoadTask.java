package com.mivorio.dev9483.app93579;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the playlist to bring cache lock and playback states in line with the audio service. The
 * result is true if anything changed. radio must be set before the task runs.
 */
final class LoadTask extends AsyncTask
{
	Radio423 radio;

	/**
	 * Returns false at once if the playlist or the cache service is missing.
	 */
	@Override
	protected final Object doInBackground(final Object[] params)
	{
		// Get the playlist/cache state
		if (radio.playlist == null || radio.audioCacheService == null)
			return new Boolean(radio.playlist != null && radio.audioCacheService != null);

		// Get settings
		final boolean clearWhenPlayed = CachePrefs.isAutoRemoveEnabled();
		final boolean autoDownload = CachePrefs.isAutoDownload();

		// Get current item and check cache, then update the state
		boolean updated = false;

		// Get the current track from the audio service
		final AudioService audioService = radio.audioService;

		if (audioService != null)
		{
			// The current item counts only if its key is still in the playlist. Otherwise
			// currentItemValid keeps every track out of the current-track branch below.
			final boolean currentItemValid = radio.playlist.hasTrack(radio.audioService.getCurrentTrackKey());
			final AudioItem currentTrackItem = currentItemValid ? radio.audioService.getCurrentItem() : AudioItem.empty();

			// Check each item in the playlist
			final int trackCount = radio.playlist.size();

			// Cancellation is checked per item, and the flag gathered so far is returned.
			for (int trackIndex = 0; trackIndex < trackCount; trackIndex++)
			{
				// If cancelled, return early
				if (isCancelled())
					return new Boolean(updated);

				// Get the item
				final AudioItem trackItem = radio.playlist.getItem(trackIndex);

				// Null entries are skipped without touching the cache.
				if (trackItem == null)
					continue;

				final String uri = trackItem.getUri();
				final boolean currentTrack = trackItem.isSameItem(currentTrackItem);

				// See if we have the item in the cache
				if (radio.audioCacheService.isCached(uri))
				{
					final CacheItem cacheItem = radio.audioCacheService.getItem(uri);

					// Unlock the item unless it is to be cleared
					if (cacheItem.isLocked())
					{
						// A locked item is unlocked unless clear-when-played is on and isPinned
						// returns true for its uri.
						if (!clearWhenPlayed || !Radio423.isPinned(radio, uri))
						{
							radio.audioCacheService.setLocked(uri, false);
							updated = true;
						}
					}

					// If it's queued and we allow downloads
					final CacheSource cacheSource = cacheItem.getState();

					// With in-order downloads, a queued item is started only if it is downloadable
					// and not yet complete. Queued items are otherwise left alone.
					if (autoDownload && cacheSource == CacheSource.QUEUED)
					{
						// Download it if it is downloadable and not already complete
						if (trackItem.isDownloadable() &&
							!Radio423.isPinned(radio, uri))
						{
							radio.audioCacheService.download(trackItem.getUri(), false, false);
						}
					}
					else if ((cacheSource == CacheSource.PLAYING || cacheSource == CacheSource.STREAMING || cacheSource == CacheSource.PAUSED) &&
							 (!currentItemValid || !currentTrack || !(audioService.isPlaying() || audioService.isPaused())))
					{
						// If it's playing or paused but isn't the current track, or playback stopped
						radio.audioCacheService.setState(uri, CacheSource.STOPPED);
						updated = true;
					}
				}

				// Runs whether or not the cache reported the uri. A current track that is neither
				// playing nor paused keeps the state the check above left.
				if (currentItemValid && currentTrack)
				{
					if (audioService.isPlaying())
					{
						if (audioService.isStreaming())
							radio.audioCacheService.setState(uri, CacheSource.STREAMING);
						else
							radio.audioCacheService.setState(uri, CacheSource.PLAYING);
						updated = true;
					}
					else if (audioService.isPaused())
					{
						radio.audioCacheService.setState(uri, CacheSource.PAUSED);
						updated = true;
					}
				}
			}
		}
		else // if no audio service
		{
			// Check each item in the playlist
			final int trackCount = radio.playlist.size();

			// Without an audio service only the unlock pass runs, and no playback state is
			// changed.
			for (int trackIndex = 0; trackIndex < trackCount; trackIndex++)
			{
				// If cancelled, return early
				if (isCancelled())
					return new Boolean(updated);

				// Get the item
				final AudioItem trackItem = radio.playlist.getItem(trackIndex);

				if (trackItem == null)
					continue;

				final String uri = trackItem.getUri();

				// See if we have the item in the cache
				if (radio.audioCacheService.isCached(uri))
				{
					final CacheItem cacheItem = radio.audioCacheService.getItem(uri);

					// Unlock the item unless it is to be cleared
					if (cacheItem.isLocked())
					{
						if (!clearWhenPlayed || !Radio423.isPinned(radio, uri))
						{
							radio.audioCacheService.setLocked(uri, false);
							updated = true;
						}
					}
				}
			}
		}

		return new Boolean(updated);
	}

	/**
	 * Left empty, so a cancelled run never refreshes the list.
	 */
	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		// Get the updated status
		// Might return early if we've been cancelled
		final Boolean updated = (Boolean) result;

		// No refresh when cancelled or when nothing changed.
		if (isCancelled() || updated.booleanValue() == false)
			return;

		// Update the list if necessary
		final BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();

		// The adapter can be null before the list is set up.
		if (listAdapter != null)
			listAdapter.notifyDataSetChanged();
	}
}
