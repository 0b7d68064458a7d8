/*
 * Holds the single shared AudioTagSentinel, created when this class loads.
 */
package com.mivorio.dev9483.app93579;

final class AudioTagSentinelHolder {
    public static final AudioTagSentinel EMPTY = new AudioTagSentinel((byte) 0);
}
