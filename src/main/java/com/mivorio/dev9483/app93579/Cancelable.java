package com.mivorio.dev9483.app93579;

// An operation interface for cancelling a long-running task
public interface Cancelable
{
    /**
     * Cancel this task.
     *
     * @param interrupt If true the task may be interrupted even if it is in progress.
     */
    boolean cancel(boolean interrupt);
}
