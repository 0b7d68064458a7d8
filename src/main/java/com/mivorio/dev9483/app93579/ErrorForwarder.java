/*
 * Error callback that moves its PlayerController to ERROR, then lets an optional user listener
 * decide whether the error counts as handled.
 */
package com.mivorio.dev9483.app93579;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
    final PlayerController controller;

    ErrorForwarder(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        controller.setState(PlayerState.ERROR);
        // With no user listener this returns false, so the MediaPlayer treats the error as
        // unhandled.
        return controller.userErrorListener != null
                && controller.userErrorListener.onError(mediaPlayer, what, extra);
    }
}
