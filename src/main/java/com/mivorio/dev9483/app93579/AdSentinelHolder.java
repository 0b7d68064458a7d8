/*
 * Keeps one shared AdSentinel instance, built once when this holder class loads.
 */
package com.mivorio.dev9483.app93579;

final class AdSentinelHolder
{
	public static final AdSentinel EMPTY = new AdSentinel((byte) 0);
}
