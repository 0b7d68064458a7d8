/*
 * Applies Radio145 playlist manager broadcasts. LOADED and EXPANDED replace the activity's
 * playlist with the parceled one, force repeat off, copy the current playlist mode, pass it to
 * updateServicePlaylist and redraw the list. Only LOADED then saves it, refreshes the now-playing
 * text and restarts the blink timer when paused. Whether the service was on this playlist is
 * measured against the old playlist, before the replacement.
 */
package com.mivorio.dev9483.app93579;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results. A loaded or expanded playlist replaces the activity's,
 * NOT_LOADED falls back to expanding, and ERROR_EXPANDING ends the refresh progress.
 */
public class Radio145PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio145 activity;
	
	public Radio145PlaylistManagerReceiver(Radio145 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if(Radio145.Radio145_PLAYLIST_MANAGER_LOADED_ACTION.equals(action))
		{
			// Track if the service was bound to the playlist
			boolean serviceOnThisPlaylist = 
					activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || 
							activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				
			// Repeat mode is reset to OFF on every load; the playlist mode comes from
			// getPlaylistMode.
			RepeatMode storedRepeatMode = RepeatMode.OFF;
			PlaylistMode storedPlaylistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = 
					intent.getParcelableExtra(
							"com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST");
			
			// A broadcast without a playlist leaves the activity untouched.
			if(loadedPlaylist != null)
			{
				// The parceled playlist becomes the activity's own object, and the mode setters
				// below act on it.
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(storedRepeatMode);
				activity.playlist.setPlaylistMode(storedPlaylistMode);

				// Hand the new playlist to the audio service
				activity.updateServicePlaylist(activity.playlist);
				
				activity.populateList(activity.getListView());
				// Saved only here; the EXPANDED branch does not save.
				activity.savePlaylist();
				
				// Both conditions must hold: the service was on the old playlist or had none, and
				// after updateServicePlaylist its playlist still matches the new one.
				if(serviceOnThisPlaylist && activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}

				// Update now-playing text
				activity.refreshNowPlaying();
				
				// When paused on this playlist, the blink timer restarts, as a Paused
				// broadcast would do.
				if(activity.audioService != null &&
						activity.isPlayingThisPlaylist() &&
						activity.audioService.getState() == 
							PlayerState.Paused)
				{
					if(activity.blinkTimer != null)
					{
						activity.blinkTimer.start();
					}
				}
			}
		}
		else if(Radio145.Radio145_PLAYLIST_MANAGER_NOT_LOADED_ACTION.equals(action))
		{
			// Playlist was not loaded from the saved file.
			// Request the expanded playlist.
			activity.expandPlaylist();
		}
		else if(Radio145.Radio145_PLAYLIST_MANAGER_EXPANDED_ACTION.equals(action))
		{
			// Track if the service was bound to the playlist
			boolean serviceOnThisPlaylist = 
					activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || 
							activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode storedRepeatMode = RepeatMode.OFF;
			PlaylistMode storedPlaylistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = 
					intent.getParcelableExtra(
							"com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST");
			
			// Same steps as LOADED, but without the save, the now-playing refresh or the blink
			// timer restart.
			if(loadedPlaylist != null)	
			{
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(storedRepeatMode);
				activity.playlist.setPlaylistMode(storedPlaylistMode);

				// Hand the new playlist to the audio service
				activity.updateServicePlaylist(activity.playlist);

				activity.populateList(activity.getListView());
				
				// The refresh indicator below is hidden whether or not a playlist arrived.
				if(serviceOnThisPlaylist && activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}

			// hide the refresh progress bar if it was showing
			activity.hideRefreshProgress();
		}
		else if(Radio145.Radio145_PLAYLIST_MANAGER_SAVED_ACTION.equals(action))
		{
			// Nothing to do after the playlist is saved.
		}
		else if(Radio145.Radio145_PLAYLIST_MANAGER_ERROR_ACTION.equals(action))
		{
			// Without a STATUS extra, nothing happens.
			String statusString = 
				intent.getStringExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.STATUS");
			if(statusString != null)
			{
				// valueOf throws on a status name that is not a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				// Every status other than ERROR_EXPANDING, e.g. ERROR_LOADING, is ignored.
				switch(status)
				{
				case ERROR_EXPANDING:
					// hide the refresh progress bar if it was showing
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
