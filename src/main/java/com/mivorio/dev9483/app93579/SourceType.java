/*
 * The four track origins, with two checks callers can ask a value.
 */
package com.mivorio.dev9483.app93579;

/**
 * Where a track comes from; the constants are the values of the RadioNNN_track_types arrays.
 */
enum SourceType {
	/** A plain audio file at a remote URL (the builder's default). */
	URI,
	/** An audio file in the app's assets, at folder/uri. */
	ASSET,
	/** A live stream (Shoutcast/ICY) at a remote URL. */
	LIVE_STREAM,
	/** A remote .m3u or .pls playlist that the manager's EXPAND fetches and expands into tracks. */
	PLAYLIST;

	/**
	 * Only LIVE_STREAM is live; PLAYLIST is not, even when it expands into streams.
	 */
	boolean isLiveStream() {
		return this == LIVE_STREAM;
	}

	/**
	 * Only ASSET counts as local, so a remote file counts as remote even once it is cached.
	 */
	boolean isLocal() {
		return this == ASSET;
	}
}
