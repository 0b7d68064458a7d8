/*
 * Playback handle with a readiness check and a release call.
 */
package com.mivorio.dev9483.app93579;

public interface PlaybackControl
{
    boolean isReady();

    void release();
}
