/*
 * Links Radio144 to the bound AudioService. On connect it stores the service, marks it bound,
 * refreshes the playback UI, resumes blinking if this playlist is paused, and reconciles
 * playlists. An empty service playlist receives the activity's playlist. A matching one replaces
 * the activity's playlist and adapter contents with the service's instance. A different non-empty
 * playlist is left alone. On disconnect only the bound flag is cleared, and audioService is left
 * set.
 */
package com.mivorio.dev9483.app93579;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Radio144 radio;

    PlayerServiceConnection(Radio144 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioService = ((AudioService) ((ServiceBinder) binder).getService());
        this.radio.serviceBound = true;
        this.radio.updatePlaybackUi();
        // A paused state on this playlist restarts the blinking elapsed-time display.
        if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused))
            Radio144.startBlinking(this.radio);
        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // The service has no tracks, so it takes the activity's playlist, and the client tag
            // is set after updatePlaylist.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.updatePlaylist();
                AudioService service = this.radio.audioService;
                service.setClientTag(Radio144.getClientTag());
            } else if (this.radio.playlist.isSamePlaylist(servicePlaylist)) {
                // The activity adopts the service's instance so both share one playlist object,
                // and the adapter is pointed at it when present.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.updatePlaylist();
                AudioService service = this.radio.audioService;
                service.setClientTag(Radio144.getClientTag());
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null)
                    playlistAdapter.setPlaylist(servicePlaylist);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
