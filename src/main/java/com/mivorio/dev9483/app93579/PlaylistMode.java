/*
 * Playlist modes. Both screens' receivers copy the screen's current mode onto each newly installed
 * playlist.
 */
package com.mivorio.dev9483.app93579;

enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
