/*
 * Receives audio focus events; canDuck tells whether playback may go on at a lower volume.
 */
package com.mivorio.dev9483.app93579;

public interface AudioFocusCallback
{
	void onFocusGained();

	void onFocusLost(boolean canDuck);
}
