package com.mivorio.dev9483.app93579;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this screen to the audio service and aligns its playlist with the service's.
 */
final class Radio145AudioServiceConnection implements ServiceConnection {
	final Radio145 radio;
	
	Radio145AudioServiceConnection(Radio145 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.refreshNowPlaying();
        
        // if we connected to an audio service, it was already playing and is now paused, then 
        // we will start blinking the time display for this newly connected controller
        if (radio.audioService != null) {
        	if (radio.isPlayingThisPlaylist()) {
        		// The time display blinks only when this playlist is the one loaded and the player
        		// is paused.
        		if (radio.audioService.getState() == PlayerState.Paused) {
        			Radio145.startBlinking(radio);
        		}
        	}
        }
        
        if (radio.playlist != null && radio.audioService != null) {
        	// retrieve the current playlist from the audio service
        	Playlist playlist = radio.audioService.getPlaylist();
        	// A missing or empty service playlist is replaced by this one, and the service is tagged
        	// with this screen's class name.
        	if (playlist == null || playlist.size() == 0) {
        		radio.audioService.setPlaylist(radio.playlist);
        		radio.audioService.updatePlaylist();
        		radio.audioService.setClientTag(Radio145.getClientTag());
        	} else {
        		// For an equivalent playlist, the service's instance is adopted and the adapter
        		// switched to it, so both share one object. A different non-empty playlist is left
        		// alone.
        		if (radio.playlist.isSamePlaylist(playlist)) {
	        		// use the same playlist instance as the audio service
	        		radio.playlist = playlist;
	        		radio.audioService.updatePlaylist();
	        		radio.audioService.setClientTag(Radio145.getClientTag());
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
