/*
 * Builds tables that map each enum constant's ordinal to a small case number (1, 2, 3 …), so a
 * switch can index by ordinal. Any ordinal not assigned below keeps the array default 0.
 */
package com.mivorio.dev9483.app93579;

/**
 * Ordinal lookup tables for switches over the app's enums.
 */
final class EnumSwitchMaps {
    static final int[] PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
    static final int[] PLAYER_STATE;
    static final int[] REPEAT_MODE;

    static {
        // Each write has its own try, so a constant missing at run time throws NoSuchFieldError
        // for that entry alone. The entry stays 0 and the other entries are still filled.
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Sized from values(), so every ordinal of the enum has a slot. For example,
        // PlayerState.Paused maps to 4.
        PLAYER_STATE = new int[PlayerState.values().length];
        try {
            PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
