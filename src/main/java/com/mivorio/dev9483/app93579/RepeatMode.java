/*
 * Repeat setting: none, current track again, or whole list.
 */
package com.mivorio.dev9483.app93579;

enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
