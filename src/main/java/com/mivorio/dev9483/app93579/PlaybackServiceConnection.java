package com.mivorio.dev9483.app93579;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
	final Radio147 radio;

	PlaybackServiceConnection(Radio147 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.radio.serviceConnected = true;
		this.radio.updateNowPlaying();
		// Restarts the paused blink only when this screen's playlist is the one paused in the service.
		if (this.radio.audioService != null && this.radio.isPlaylistPlaying()
				&& this.radio.audioService.getState() == PlayerState.Paused) {
			this.radio.blinkTimer.start();
		}
		// A different non-empty playlist already in the service is left in place.
		if (this.radio.playlist != null && this.radio.audioService != null) {
			Playlist servicePlaylist = this.radio.audioService.getPlaylist();
			// An empty service takes this playlist, with this screen's class name as its client tag.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.updatePlaylist();
				this.radio.audioService.setClientTag(
						Radio147.getClientTag());
			} else if (this.radio.playlist.isSamePlaylist(servicePlaylist)) {
				// the service already holds this playlist, so adopt its copy
				this.radio.playlist = servicePlaylist;
				this.radio.audioService.updatePlaylist();
				this.radio.audioService.setClientTag(
						Radio147.getClientTag());
				// The adapter is pointed at the adopted instance so the list and the service share
				// one object.
				PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
		}
	}

	/**
	 * audioService keeps its last reference here.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.serviceConnected = false;
	}
}
