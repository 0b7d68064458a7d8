/*
 * Names the calls made on a player and, through isValidIn, the states in which each call may be
 * made; shouldRecord marks every command except NONE.
 */
package com.mivorio.dev9483.app93579;

/**
 * The last call made on a PlayerController, and the player states each call is valid in (the
 * MediaPlayer state table).
 */
enum PlayerCommand {
    NONE,
    SET_VOLUME,
    SEEK_TO,
    SET_DATA_SOURCE,
    SET_LOOPING,
    IS_PLAYING,
    PAUSE,
    RESET,
    GET_CURRENT_POSITION;

    /** Every command but NONE is recorded, IS_PLAYING included. */
    boolean shouldRecord() {
        return this != NONE;
    }

    boolean isValidIn(PlayerState state) {
        switch (this) {
            case SET_VOLUME:
            case SET_LOOPING:
            case IS_PLAYING:
            case GET_CURRENT_POSITION:
                // Valid in any of the seven states listed; any other PlayerState value returns
                // false.
                return state == PlayerState.IDLE || state == PlayerState.INITIALIZED || state == PlayerState.PREPARED
                        || state == PlayerState.STARTED || state == PlayerState.PAUSED || state == PlayerState.STOPPED
                        || state == PlayerState.PLAYBACK_COMPLETED;
            case SEEK_TO:
                // Seeking needs a prepared source, so IDLE, INITIALIZED and STOPPED are refused.
                return state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.PAUSED
                        || state == PlayerState.PLAYBACK_COMPLETED;
            case PAUSE:
                return state == PlayerState.STARTED || state == PlayerState.PAUSED || state == PlayerState.PLAYBACK_COMPLETED;
            case SET_DATA_SOURCE:
                return state == PlayerState.IDLE;
            case RESET:
                // RESET is accepted in any state.
                return true;
            default:
                // NONE falls through to here and is never valid.
                return false;
        }
    }
}
