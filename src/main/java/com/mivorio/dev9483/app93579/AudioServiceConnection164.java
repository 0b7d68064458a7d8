/*
 * Connects the Radio164 screen to the audio service. On connect it stores the service, marks it
 * bound, refreshes progress and restarts the time blink if the service is paused on this screen's
 * playlist, then reconciles the two playlists. On disconnect only the bound flag is cleared.
 */
package com.mivorio.dev9483.app93579;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Manages interaction with the audio service.
 */
final class AudioServiceConnection164 implements ServiceConnection {
	private final Radio164 activity;

	AudioServiceConnection164(Radio164 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
		activity.audioServiceBound = true;
		activity.updateProgress();
		
		// If the service is paused on this playlist, the paused time display blinks again.
		if ((activity.audioService != null) && activity.isPlayingPlaylist() && (activity.audioService.getState() == PlayerState.Paused)) {
			Radio164.startBlinking(activity);
		}
		
		if ((activity.playlist != null) && (activity.audioService != null)) {
			Playlist playlist = activity.audioService.getPlaylist();
			// If the service has no playlist or an empty one, it takes the screen's. If it holds
			// the same playlist, the screen and adapter switch to the service's instance so both
			// share one object. A different non-empty playlist is left alone.
			if ((playlist == null) || (playlist.size() == 0)) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.updatePlaylist();
				activity.audioService.setClientTag(Radio164.getClientTag());
			} else if (activity.playlist.isSamePlaylist(playlist)) {
				activity.playlist = playlist;
				activity.audioService.updatePlaylist();
				activity.audioService.setClientTag(Radio164.getClientTag());
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.audioServiceBound = false;
	}
}
