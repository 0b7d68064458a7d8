/*
 * A marker type with no state; only package code can create it, through the byte constructor.
 */
package com.mivorio.dev9483.app93579;

public final class AudioTagSentinel {
    private AudioTagSentinel() { }

    AudioTagSentinel(final byte ignored) {
        this();
    }
}
