package com.mivorio.dev9483.app93579;

public enum PlayerState
{
    // Indicates the state our service is in
    Stopped, Preparing, Playing, Paused,
    // Mirrors MediaPlayer lifecycle states; failed calls and error callbacks both lead to ERROR.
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
