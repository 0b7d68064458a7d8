/*
 * Listener type with no methods, so a held instance receives no calls.
 */
package com.mivorio.dev9483.app93579;

public interface PlayerEventListener {
}
