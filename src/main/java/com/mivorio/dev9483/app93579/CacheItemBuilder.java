/*
 * Mutable builder for CacheItem: fields start at defaults or are copied from an existing item, can
 * be edited, and build hands the builder to CacheItem's constructor.
 */
package com.mivorio.dev9483.app93579;

public final class CacheItemBuilder
{
    int progress;

    CacheSource state;

    boolean locked;

    String path = "";

    public CacheItemBuilder() { }
    public CacheItemBuilder(CacheItem model)
    {
        progress = model.progress;
        state = model.state;
        locked = model.locked;
        path = model.path;
    }

    public CacheItem build()
    {
        return new CacheItem(this);
    }
}
