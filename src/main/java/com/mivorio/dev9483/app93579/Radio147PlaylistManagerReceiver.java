/*
 * Applies playlist manager results to a Radio147 screen. A loaded or expanded playlist becomes the
 * screen's playlist with repeat off and the current playlist mode, is passed to the audio service
 * and is shown in the list. A loaded playlist is also saved, and the pause blink resumes when
 * needed. When no playlist was loaded an expansion is requested, and expansion results or
 * expansion errors hide the refresh spinner.
 */
package com.mivorio.dev9483.app93579;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio147PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio147 radio;

    public Radio147PlaylistManagerReceiver(Radio147 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev9483.app93579.Radio147.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is decided before radio.playlist is replaced below, so it compares the
            // service's queue with the previously shown playlist. It is true when the service has
            // no queue or is queued on that same playlist.
            boolean updatePlaylist = false;
            if (radio.audioService != null) {
                if (radio.audioService.getPlaylist() == null
                        || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                    updatePlaylist = true;
                }
            }
            // Adopted playlists always start with repeat off, while the playlist mode comes from
            // radio.getPlaylistMode(), which is read before the replacement.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist playlist = intent.getParcelableExtra(
                    "com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST");
            // A broadcast without the PLAYLIST extra changes nothing here.
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.attachPlaylistToService(radio.playlist);
                radio.loadListAdapter(radio.getListView());
                // Only the loaded case saves the playlist here; the expanded case below does not.
                radio.savePlaylist();
                if (updatePlaylist && radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
                // With the new playlist in place, the pause blink resumes when
                // radio.isPlaylistPlaying() holds and the service is paused.
                radio.updateNowPlaying();
                if (radio.audioService != null) {
                    if (radio.isPlaylistPlaying()) {
                        if (radio.audioService.getState() == PlayerState.Paused) {
                            if (radio.blinkTimer != null) {
                                radio.blinkTimer.start();
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev9483.app93579.Radio147.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No playlist was loaded, so the screen is asked to expand one instead.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev9483.app93579.Radio147.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // This is the same adoption as in the loaded case, without the save or the blink step.
            boolean updatePlaylist = false;
            if (radio.audioService != null) {
                if (radio.audioService.getPlaylist() == null
                        || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                    updatePlaylist = true;
                }
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist playlist = intent.getParcelableExtra(
                    "com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.attachPlaylistToService(radio.playlist);
                radio.loadListAdapter(radio.getListView());
                if (updatePlaylist && radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
            }
            // The spinner is hidden even when the broadcast carries no playlist.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev9483.app93579.Radio147.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev9483.app93579.Radio147.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorStatus = intent.getStringExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.STATUS");
            if (errorStatus != null) {
                // STATUS must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING hides the spinner, and other errors are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
