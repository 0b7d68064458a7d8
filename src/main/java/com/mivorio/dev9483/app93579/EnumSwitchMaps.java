package com.mivorio.dev9483.app93579;

/**
 * Ordinal lookup tables for switches over the app's enums.
 */
final class EnumSwitchMaps {
    /**
     * Each table maps an enum constant's ordinal to a case number starting at 1. Ordinals not
     * listed stay 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev9483$app93579$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev9483$app93579$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev9483$app93579$RepeatMode;

    static {
        try {
            // Each entry has its own try, so a constant missing at run time leaves only that slot
            // at 0 instead of failing class setup.
            $SwitchMap$com$mivorio$dev9483$app93579$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev9483$app93579$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev9483$app93579$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev9483$app93579$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev9483$app93579$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev9483$app93579$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev9483$app93579$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev9483$app93579$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev9483$app93579$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev9483$app93579$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev9483$app93579$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev9483$app93579$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
