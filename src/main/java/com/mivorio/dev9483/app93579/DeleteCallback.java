/*
 * Finishes a file deletion for one cache entry. On success, the entry is unlocked and set back to
 * READY before the deletion is broadcast with its path. On failure, only an error naming the path
 * is broadcast, and the entry's lock and state are left unchanged.
 */
package com.mivorio.dev9483.app93579;

final class DeleteCallback implements FileDeleteListener {
    final AudioCacheService service;
    final String key;
    final String path;

    DeleteCallback(final AudioCacheService audioCacheService, final String id, final String path) {
        this.service = audioCacheService;
        this.key = id;
        this.path = path;
    }

    @Override
    public final void onDeleted(final boolean result) {
        if (result) {
            service.cache.setLocked(key, false);
            service.cache.setState(key, CacheSource.READY);
            service.broadcastDeleted(key, path);
        } else {
            service.broadcastErrorWithMessage(key, "Unable to delete file: '" + this.path + "'");
        }
    }
}
