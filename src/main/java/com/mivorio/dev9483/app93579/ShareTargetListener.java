package com.mivorio.dev9483.app93579;

/**
 * Receives the stats for a share target when one is selected.
 */
public interface ShareTargetListener {
    /**
     * Called when a share target has been selected.
     */
    void onShareTargetSelected(ListenerStats stats);
}
