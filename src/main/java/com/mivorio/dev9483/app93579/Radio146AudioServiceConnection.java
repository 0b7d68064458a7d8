package com.mivorio.dev9483.app93579;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this screen to the audio service and aligns its playlist with the service's.
 */
final class Radio146AudioServiceConnection implements ServiceConnection {
	final Radio146 radio;
	
	Radio146AudioServiceConnection(Radio146 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        
        // if we connected to an audio service, it was already playing and is now paused, then 
        // we will start blinking the time display for this newly connected controller
        if (radio.audioService != null) {
        	if (radio.isPlaylistActive()) {
        		// The time display blinks only when this playlist is the one loaded and the player
        		// is paused.
        		if (radio.audioService.getState() == PlayerState.Paused) {
        			radio.blinkTimer.start();
        		}
        	}
        }
        
        if (radio.playlist != null && radio.audioService != null) {
        	// retrieve the current playlist from the audio service
        	Playlist playlist = radio.audioService.getPlaylist();
        	// A missing or empty service playlist is replaced by this one, then set to the current
        	// index.
        	if (playlist == null || playlist.size() == 0) {
        		radio.audioService.setPlaylist(radio.playlist);
        		radio.audioService.updatePlaylist();
        		radio.audioService.setClientTag(Radio146.getClientTag());
        	} else {
        		// For an equivalent playlist, the service's instance is adopted and the adapter
        		// switched to it, so both share one object. A different non-empty playlist is left
        		// alone.
        		if (radio.playlist.isSamePlaylist(playlist)) {
	        		// use the same playlist instance as the audio service
	        		radio.playlist = playlist;
	        		radio.audioService.updatePlaylist();
	        		radio.audioService.setClientTag(Radio146.getClientTag());
	        		PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
	        		if (adapter != null) adapter.setPlaylist(playlist);
        		}
        	}
        }
    }

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the bound flag is cleared; the audioService reference stays set.
		radio.serviceBound = false;
	}
}
