package com.mivorio.dev9483.app93579;

/**
 * Declares no methods; setState only checks a registered instance for null.
 */
public interface PlayerStateListener {
}
