package com.mivorio.dev9483.app93579;

public final class CacheItemBuilder
{
    int version;

    CacheSource source;

    boolean enabled;

    String name = "";

    public CacheItemBuilder() { }
    /**
     * Copies all four fields from model. A null model throws NullPointerException.
     */
    public CacheItemBuilder(CacheItem model)
    {
        version = model.version;
        source = model.source;
        enabled = model.enabled;
        name = model.name;
    }

    public CacheItem build()
    {
        return new CacheItem(this);
    }
}
