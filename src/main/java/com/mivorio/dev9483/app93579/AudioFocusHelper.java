/*
 * Wraps the system AudioManager to request and abandon audio focus on the music stream. It turns
 * raw focus-change codes into calls on one AudioFocusCallback. Both request methods return true
 * only when the system answers AUDIOFOCUS_REQUEST_GRANTED.
 */
package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioFocusCallback focusCallback;
    AudioManager audioManager;

    public AudioFocusHelper(final Context context, final AudioFocusCallback focusCallback) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.focusCallback = focusCallback;
    }

    public final boolean abandonFocus() {
        // Passes this same listener object, which must be the one given to requestAudioFocus for
        // the release to apply.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(final int durationHint) {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
    }

    @Override
    public final void onAudioFocusChange(final int focusChange) {
        if (this.focusCallback != null) {
            // Any code not listed below produces no callback, and nothing happens at all while the
            // callback is null.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    this.focusCallback.onFocusLost(true);
                    return;
                case AudioManager.AUDIOFOCUS_LOSS:
                // Full and transient losses both report canDuck as false, so the callback cannot
                // tell them apart.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    this.focusCallback.onFocusLost(false);
                    return;
                case AudioManager.AUDIOFOCUS_GAIN:
                    this.focusCallback.onFocusGained();
                    break;
            }
        }
    }
}
