package com.mivorio.dev9483.app93579;

/**
 * Receives a Shoutcast server's stats from ResourceLoadTask (ListenerStats.empty() when they
 * can't be read).
 */
public interface ShareTargetListener {
    /**
     * Called once the stats fetch has finished.
     */
    void onStatsLoaded(ListenerStats stats);
}
