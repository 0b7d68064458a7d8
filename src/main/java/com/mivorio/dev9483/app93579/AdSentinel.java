/*
 * Holds no state; instances can only be made through the package-visible byte constructor.
 */
package com.mivorio.dev9483.app93579;

public final class AdSentinel
{
	private AdSentinel()
	{
	}

	AdSentinel(final byte ignored)
	{
		this();
	}
}
