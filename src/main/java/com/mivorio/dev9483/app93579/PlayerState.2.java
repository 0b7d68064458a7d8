package com.mivorio.dev9483.app93579;

/**
 * Mirrors MediaPlayer lifecycle states; failed calls and error callbacks both lead to ERROR.
 */
public enum PlayerState {
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASED
}
