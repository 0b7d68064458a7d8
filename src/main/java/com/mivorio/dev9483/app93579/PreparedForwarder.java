/*
 * Prepared callback installed on a PlayerController's MediaPlayer that records readiness, then
 * passes the event on to any user listener.
 */
package com.mivorio.dev9483.app93579;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
    final PlayerController controller;

    PreparedForwarder(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // PREPARED is set first, so a user listener that calls start sees the controller already
        // prepared.
        controller.setState(PlayerState.PREPARED);
        if (controller.userPreparedListener != null) {
            controller.userPreparedListener.onPrepared(mediaPlayer);
        }
    }
}
