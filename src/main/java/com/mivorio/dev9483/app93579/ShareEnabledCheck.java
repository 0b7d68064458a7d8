package com.mivorio.dev9483.app93579;

/**
 * ShareVisibilityListener calls this to decide whether the share item is visible.
 */
public interface ShareEnabledCheck {
    /**
     * Determines if action provider will be enabled
     *
     * @return if share is enabled
     */
    boolean isShareEnabled();
}
