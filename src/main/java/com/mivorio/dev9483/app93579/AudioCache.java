/*
 * Tracks cached items by string id. Each item has a state, path, progress, lock flag and error
 * message, and callers can register listeners for state changes.
 */
package com.mivorio.dev9483.app93579;

/**
 * Defines the core cache functionality.
 */
public interface AudioCache {
    void addListener(CacheListener listener);

    String getCacheDirPath();

    String getError(String id);

    String getPath(String id);

    CacheSource getState(String id);

    String getCacheFilePath(String id);

    boolean isCached(String id);

    boolean isLoading(String id);

    /**
     * Sets an item's progress and its state in a single call.
     */
    void setItemState(String id, int progress, CacheSource state);

    void setPath(String id, String path);

    void setLocked(String id, boolean locked);

    void setState(String id, CacheSource state);

    CacheItem getItem(String id);

    void setProgress(String id, int progress);
}
