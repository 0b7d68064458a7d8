/*
 * Wraps an Android MediaPlayer with a tracked PlayerState so calls can be checked against it
 * before reaching the player. Most public calls first record a PlayerCommand through setCommand,
 * then ask canPerform, which defers to PlayerCommand.isValidIn, and throw IllegalStateException
 * when it refuses. The forwarder objects installed on the player move the state to PREPARED,
 * PLAYBACK_COMPLETED or ERROR, then call any user listener held in the package-visible fields. For
 * http, https or rtsp paths it also runs its own clock of the play position, used while the player
 * still reports 0.
 */
package com.mivorio.dev9483.app93579;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class PlayerController {
    /**
     * Milliseconds accumulated by the local clock for a remote source, not counting the stretch
     * running since playStartedAt.
     */
    private long positionMillis;
    private PlayerHandle handle;
    MediaPlayer.OnPreparedListener userPreparedListener;
    MediaPlayer.OnCompletionListener userCompletionListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private MediaPlayer.OnInfoListener infoListener;
    MediaPlayer.OnSeekCompleteListener userSeekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    MediaPlayer.OnErrorListener userErrorListener;
    /**
     * Wall-clock time at which the local clock last started, or 0 while it is stopped.
     */
    long playStartedAt;
    /**
     * True while the source is a remote URL whose position is tracked locally; cleared once the
     * player reports a nonzero position.
     */
    boolean remote;
    private PlayerStateListener stateListener;
    private PlayerEventListener eventListener;
    DataSourceType sourceType = DataSourceType.NONE;
    /**
     * Holds the path only for PATH_OR_URL sources; descriptor sources leave it empty.
     */
    String dataSource = "";
    /**
     * These forwarders are built once and reinstalled on every new MediaPlayer, so state tracking
     * survives recreatePlayer.
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedForwarder(this);
    private MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionForwarder(this);
    private MediaPlayer.OnErrorListener internalErrorListener = new ErrorForwarder(this);
    MediaPlayer player;
    PlayerState state;
    /**
     * The last recorded command; only commands whose shouldRecord is true overwrite it.
     */
    PlayerCommand command;

    PlayerController() {
        player = new MediaPlayer();
        state = PlayerState.IDLE;
        command = PlayerCommand.NONE;
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
    }

    public final void recreatePlayer() {
        // The old player is released before replacement, and state and source are cleared, so a
        // new source must be set from IDLE.
        player.release();
        player = new MediaPlayer();
        setState(PlayerState.IDLE);
        command = PlayerCommand.NONE;
        if (eventListener != null) {
            // PlayerEventListener declares no callbacks to notify.
        }
        sourceType = DataSourceType.NONE;
        dataSource = "";
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
        // Optional listeners stored here are carried over to the new player. The user prepared,
        // completion and error listeners are still reached through the reinstalled forwarders.
        if (bufferingUpdateListener != null) {
            player.setOnBufferingUpdateListener(bufferingUpdateListener);
        }
        if (infoListener != null) {
            player.setOnInfoListener(infoListener);
        }
        if (userSeekCompleteListener != null) {
            player.setOnSeekCompleteListener(userSeekCompleteListener);
        }
        if (videoSizeChangedListener != null) {
            player.setOnVideoSizeChangedListener(videoSizeChangedListener);
        }
    }

    public final void setVolume(float leftVolume, float rightVolume) {
        // The command is recorded even when the state check below then rejects it.
        setCommand(PlayerCommand.SET_VOLUME);
        if (!canPerform(PlayerCommand.SET_VOLUME)) {
            throw new IllegalStateException();
        }
        player.setVolume(leftVolume, rightVolume);
    }

    public final void seekTo(int position) {
        setCommand(PlayerCommand.SEEK_TO);
        if (!canPerform(PlayerCommand.SEEK_TO)) {
            throw new IllegalStateException();
        }
        player.seekTo(position);
        // For a remote source the local clock restarts at the seek target and runs only if
        // STARTED. For example, seekTo(30000) while STARTED sets positionMillis to 30000 and
        // playStartedAt to now.
        if (remote) {
            positionMillis = position;
            playStartedAt = state == PlayerState.STARTED ? System.currentTimeMillis() : 0L;
        }
    }

    final void setCommand(PlayerCommand command) {
        if (command.shouldRecord()) {
            this.command = command;
        }
        if (eventListener != null) {
            // PlayerEventListener declares no callbacks to notify.
        }
    }

    final void setState(PlayerState state) {
        // Setting the current state again does nothing.
        if (state != this.state) {
            if (stateListener != null) {
                // PlayerStateListener declares no callbacks to notify.
            }
            this.state = state;
        }
    }

    public final void setDataSource(String path) throws IOException {
        setCommand(PlayerCommand.SET_DATA_SOURCE);
        // Only IDLE accepts a source; reset and recreatePlayer both return the state to IDLE.
        if (state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            player.setDataSource(path);
            sourceType = DataSourceType.PATH_OR_URL;
            dataSource = path;
            setState(PlayerState.INITIALIZED);
            remote = isRemoteUrl();
        } catch (IllegalArgumentException ex) {
            // Each failure marks the state ERROR and rethrows the same exception to the caller.
            setState(PlayerState.ERROR);
            throw ex;
        } catch (IllegalStateException ex) {
            setState(PlayerState.ERROR);
            throw ex;
        } catch (IOException ex) {
            setState(PlayerState.ERROR);
            throw ex;
        }
    }

    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        setCommand(PlayerCommand.SET_DATA_SOURCE);
        // Asset tracks play from a descriptor; like a path, only allowed from IDLE.
        if (state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            player.setDataSource(fd, offset, length);
            sourceType = DataSourceType.FILE_DESCRIPTOR;
            dataSource = "";
            setState(PlayerState.INITIALIZED);
            // Descriptor sources are never remote, so the local clock stays unused.
            remote = false;
        } catch (RuntimeException ex) {
            setState(PlayerState.ERROR);
            throw ex;
        } catch (IOException ex) {
            setState(PlayerState.ERROR);
            throw ex;
        }
    }

    public final void prepareAsync() {
        // Nothing gates this call, so the state check is left to the MediaPlayer. PREPARED is set
        // later by the prepared forwarder.
        player.prepareAsync();
        setState(PlayerState.PREPARING);
    }

    public final void start() {
        player.start();
        // The clock for a remote source's tracked position runs while STARTED.
        if (remote) {
            playStartedAt = System.currentTimeMillis();
        }
        setState(PlayerState.STARTED);
    }

    public final void release() {
        player.release();
        // A released MediaPlayer can't be reused; recreatePlayer builds a fresh one.
        setState(PlayerState.RELEASED);
    }

    public final void setLooping(boolean looping) {
        setCommand(PlayerCommand.SET_LOOPING);
        if (!canPerform(PlayerCommand.SET_LOOPING)) {
            throw new IllegalStateException();
        }
        player.setLooping(looping);
    }

    public final boolean isActive() {
        // Calling isPlaying here also records IS_PLAYING as the current command.
        return isPlaying()
                || isPaused()
                || state == PlayerState.INITIALIZED
                || state == PlayerState.PREPARING
                || state == PlayerState.PREPARED
                || state == PlayerState.PLAYBACK_COMPLETED;
    }

    public final boolean canPerform(PlayerCommand command) {
        return command.isValidIn(state);
    }

    public final boolean isRemoteUrl() {
        // An active state is required, so this reads false after reset even though dataSource
        // still holds the old path.
        return isActive()
                && sourceType == DataSourceType.PATH_OR_URL
                && dataSource != null
                && (dataSource.length() > 4 && "http:".equalsIgnoreCase(dataSource.substring(0, 5))
                || dataSource.length() > 5 && "https:".equalsIgnoreCase(dataSource.substring(0, 6))
                || dataSource.length() > 4 && "rtsp:".equalsIgnoreCase(dataSource.substring(0, 5)));
    }

    public final boolean isPlaying() {
        setCommand(PlayerCommand.IS_PLAYING);
        // The && short-circuit means player.isPlaying is reached only in states the command
        // accepts.
        return canPerform(PlayerCommand.IS_PLAYING) && player.isPlaying();
    }

    public final boolean isPaused() {
        return state == PlayerState.PAUSED;
    }

    public final void pause() {
        setCommand(PlayerCommand.PAUSE);
        if (!canPerform(PlayerCommand.PAUSE)) {
            throw new IllegalStateException();
        }
        player.pause();
        // The running stretch is folded into positionMillis and the clock stops. For example,
        // 12000 tracked plus 5000 ms since start gives 17000.
        if (remote && playStartedAt > 0) {
            positionMillis += System.currentTimeMillis() - playStartedAt;
            playStartedAt = 0L;
        }
        setState(PlayerState.PAUSED);
    }

    public final void reset() {
        setCommand(PlayerCommand.RESET);
        player.reset();
        // The local clock is zeroed; remote itself keeps its value until a new source sets it.
        if (remote) {
            playStartedAt = 0L;
            positionMillis = 0L;
        }
        setState(PlayerState.IDLE);
    }

    public final int getCurrentPosition() {
        setCommand(PlayerCommand.GET_CURRENT_POSITION);
        // Returns 0 when the current state rejects the command.
        int currentPosition = 0;
        if (canPerform(PlayerCommand.GET_CURRENT_POSITION)) {
            if (remote) {
                currentPosition = player.getCurrentPosition();
                // While a remote source still reports 0, use the locally tracked position.
                if (currentPosition == 0) {
                    if (positionMillis > 0 || playStartedAt > 0) {
                        // For example, positionMillis 17000 with 3000 ms elapsed since
                        // playStartedAt yields 20000.
                        currentPosition = (int) ((playStartedAt > 0L ? System.currentTimeMillis() - playStartedAt : 0) + positionMillis);
                    }
                } else {
                    // Once the player reports a real position, the local clock is dropped and
                    // later calls read the player directly until a new source is set.
                    positionMillis = 0L;
                    playStartedAt = 0L;
                    remote = false;
                }
            } else {
                currentPosition = player.getCurrentPosition();
            }
        }
        return currentPosition;
    }

    public final PlayerHandle getHandle() {
        // Created lazily on first call and reused on every later call.
        if (handle == null) {
            handle = new PlayerHandle(this);
        }
        return handle;
    }
}
