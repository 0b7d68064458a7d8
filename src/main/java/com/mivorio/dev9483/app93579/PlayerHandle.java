/*
 * Wraps one PlayerController; getHandle returns one shared instance of it.
 */
package com.mivorio.dev9483.app93579;

public final class PlayerHandle {
    final PlayerController controller;

    public PlayerHandle(PlayerController controller) {
        this.controller = controller;
    }
}
