/*
 * Completion callback installed on a PlayerController's MediaPlayer that records the finished
 * state, then passes the event on to any user listener.
 */
package com.mivorio.dev9483.app93579;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
    final PlayerController controller;

    CompletionForwarder(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // The state changes before the user listener runs, so that listener already sees
        // PLAYBACK_COMPLETED when it queries the controller.
        controller.setState(PlayerState.PLAYBACK_COMPLETED);
        if (controller.userCompletionListener != null) {
            controller.userCompletionListener.onCompletion(mediaPlayer);
        }
    }
}
