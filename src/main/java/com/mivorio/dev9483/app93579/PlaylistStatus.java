/*
 * Receivers parse these from the STATUS extra with valueOf, so an unknown name throws.
 */
package com.mivorio.dev9483.app93579;

/** A playlist manager's status; the names are persisted and broadcast, so never rename them. */
enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, SAVING, SAVED, ERROR_SAVING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_LOADING, CANCELLED_EXPANDING
}
