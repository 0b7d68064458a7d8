/*
 * Callback that receives a cached item's id together with its new state.
 */
package com.mivorio.dev9483.app93579;

public interface CacheListener {
    void onStateChanged(String id, CacheSource state);
}
