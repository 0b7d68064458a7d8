/*
 * The states a cache entry moves through, from queued download to playback.
 */
package com.mivorio.dev9483.app93579;

/**
 * Download and playback state of one cache entry; NONE means the id has no entry.
 */
public enum CacheSource {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
}
