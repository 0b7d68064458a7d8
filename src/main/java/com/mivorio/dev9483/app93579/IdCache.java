/*
 * Membership check and removal of entries keyed by a long id.
 */
package com.mivorio.dev9483.app93579;

public interface IdCache
{
    boolean contains(long id);
    void remove(long id);
}
