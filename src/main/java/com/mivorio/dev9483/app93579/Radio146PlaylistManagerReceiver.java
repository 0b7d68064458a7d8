/*
 * Handles Radio146 playlist manager broadcasts. PLAYLIST_LOADED and PLAYLIST_EXPANDED install the
 * parceled playlist on the screen and copy the screen's playlist mode. They carry the service's
 * current track and player state onto it, hand it to the service and redraw the list. LOADED also
 * saves the playlist and restarts the blink timer when paused, while PLAYLIST_NOT_LOADED falls
 * back to expandPlaylist. EXPANDED, or an ERROR carrying ERROR_EXPANDING, hides the refresh
 * action. The handover happens only when the service's old playlist equals the new one or passes
 * isSamePlaylist against it.
 */
package com.mivorio.dev9483.app93579;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs playlists delivered by Radio146_PlaylistManager and moves the service onto them when
 * their tracks match.
 */
public class Radio146PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio146 radio;

    public Radio146PlaylistManagerReceiver(final Radio146 radio) {
        super();
        this.radio = radio;
    }

    @Override
	public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev9483.app93579.Radio146.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Must be computed before radio.playlist is replaced, because it compares against the
            // old playlist. A service without a playlist counts as active.
            final boolean playlistWasActive = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            final Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST");
            // Without a playlist in the intent nothing changes, not even the list.
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                // Loaded playlists always start with repeat off and take the screen's current
                // playlist mode.
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                if (radio.audioService != null && newPlaylist != null) {
                    Playlist existingPlaylist = radio.audioService.getPlaylist();
                    // Set only when the service's old playlist is a different, incompatible one.
                    // The service then keeps that playlist and the handover below is skipped. A
                    // service with no playlist gets the new one directly, with no index or state
                    // migration.
                    boolean dirtyPlaylist = false;
                    if (existingPlaylist != null) {
                        // Called whenever the service already holds a playlist, before any
                        // comparison between the two.
                        Playlist.clearCache();
                        // For a compatible but different playlist, the service's current track is
                        // carried over. The old index is reused if it still points at that track.
                        // Otherwise the track is looked up by item, then by uri. The index is set
                        // only when it is valid.
                        if (!existingPlaylist.equals(radio.playlist)) {
                            // An incompatible playlist leaves the service on its existing
                            // playlist.
                            if (!existingPlaylist.isSamePlaylist(newPlaylist)) {
                                // Abort migrating state
                                dirtyPlaylist = true;
                            } else {
                                // Example: the old index is -1 and the service is playing item X.
                                // If indexOf returns -1 for X and indexOfUri finds X's uri at
                                // position 2 of the new playlist, the new playlist's current index
                                // becomes 2.
                                int currentIndex = existingPlaylist.getCurrentIndex();
                                if (currentIndex == -1 || !AudioItem.isSameItem(existingPlaylist.getItem(currentIndex), radio.audioService.getCurrentItem())) {
                                    AudioItem currentItem = radio.audioService.getCurrentItem();
                                    if (currentItem != null) {
                                        currentIndex = newPlaylist.indexOf(currentItem);
                                        if (currentIndex == -1) {
                                            currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                                        }
                                    } else {
                                        currentIndex = -1;
                                    }
                                }
                                // An index that isValidIndex rejects leaves the new playlist's own
                                // current index as it arrived.
                                if (newPlaylist.isValidIndex(currentIndex)) {
                                    newPlaylist.setCurrentIndex(currentIndex);
                                }
                            }
                        }
                        if (!dirtyPlaylist) {
                            // The new playlist takes the service's current state, e.g. Paused,
                            // even when it equals the old one.
                            newPlaylist.setPlayerState(radio.audioService.getState());
                        }
                    }
                    if (!dirtyPlaylist) {
                        // setPlaylist followed by updatePlaylist, in that order, is the handover
                        // used at every call site here.
                        radio.audioService.setPlaylist(newPlaylist);
                        radio.audioService.updatePlaylist();
                    }
                }
                // The list is redrawn after the service has the new playlist.
                radio.updateList(radio.getListView());
                // The loaded playlist is saved back to the same JSON file.
                radio.savePlaylist();
                // Runs when the service was on the old playlist and its playlist still matches
                // after the handover. radio.playlist and newPlaylist are the same object, so the
                // same playlist is passed again.
                if (playlistWasActive && radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }

                radio.updateNowPlaying();
                // Restarts the blink timer as the audio service receiver's Paused branch would,
                // since installing a playlist is not itself a state broadcast.
                if (radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlayerState.Paused) {
                    if (radio.blinkTimer != null) {
                        radio.blinkTimer.start();
                    }
                }
            }
        } else if ("com.mivorio.dev9483.app93579.Radio146.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing could be loaded, so the playlist is built by expansion instead.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev9483.app93579.Radio146.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same state transfer as PLAYLIST_LOADED. No save is made here because the expansion
            // was requested with SAVE_AFTER_EXPANDING.
            final boolean playlistWasActive = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            final Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST");
            if (newPlaylist != null) {
                // From here to the second handover, this branch repeats PLAYLIST_LOADED step for
                // step, including the index migration.
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                if (radio.audioService != null && newPlaylist != null) {
                    Playlist existingPlaylist = radio.audioService.getPlaylist();
                    boolean dirtyPlaylist = false;
                    if (existingPlaylist != null) {
                        Playlist.clearCache();
                        if (!existingPlaylist.equals(radio.playlist)) {
                            if (!existingPlaylist.isSamePlaylist(newPlaylist)) {
                                // Abort migrating state
                                dirtyPlaylist = true;
                            } else {
                                int currentIndex = existingPlaylist.getCurrentIndex();
                                if (currentIndex == -1 || !AudioItem.isSameItem(existingPlaylist.getItem(currentIndex), radio.audioService.getCurrentItem())) {
                                    AudioItem currentItem = radio.audioService.getCurrentItem();
                                    if (currentItem != null) {
                                        currentIndex = newPlaylist.indexOf(currentItem);
                                        if (currentIndex == -1) {
                                            currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                                        }
                                    } else {
                                        currentIndex = -1;
                                    }
                                }
                                if (newPlaylist.isValidIndex(currentIndex)) {
                                    newPlaylist.setCurrentIndex(currentIndex);
                                }
                            }
                        }
                        if (!dirtyPlaylist) {
                            newPlaylist.setPlayerState(radio.audioService.getState());
                        }
                    }
                    if (!dirtyPlaylist) {
                        radio.audioService.setPlaylist(newPlaylist);
                        radio.audioService.updatePlaylist();
                    }
                }
                // Unlike PLAYLIST_LOADED, there is no save, no updateNowPlaying and no blink timer
                // restart.
                radio.updateList(radio.getListView());
                if (playlistWasActive && radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
            }
            // The spinner is hidden even when the broadcast carried no playlist.
            radio.hideRefreshAction();
        } else if ("com.mivorio.dev9483.app93579.Radio146.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev9483.app93579.Radio146.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusMessage = intent.getStringExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.STATUS");
            // STATUS must be a PlaylistStatus name or absent. Only ERROR_EXPANDING has an effect,
            // which is to hide the refresh spinner.
            PlaylistStatus status = statusMessage != null ? PlaylistStatus.valueOf(statusMessage) : null;
            if (status != null) {
                // Any other status matches no case and is ignored.
                switch (status) {
                case ERROR_EXPANDING:
                    radio.hideRefreshAction();
                    break;
                }
            }
        }
    }

}
