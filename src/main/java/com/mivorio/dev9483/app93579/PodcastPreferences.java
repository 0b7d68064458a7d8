/*
 * Reads player_type from the default shared preferences and returns STREAM when it is unset. A
 * stored string that names no PlayerType makes valueOf throw.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's playback settings. The app has no settings screen, so the player type keeps its
 * default, STREAM.
 */
final class PodcastPreferences {
	private PodcastPreferences() {
	}

	static PlayerType getPlayerType(Context context) {
		return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("player_type", PlayerType.STREAM.name()));
	}
}
