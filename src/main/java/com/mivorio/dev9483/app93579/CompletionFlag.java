/*
 * A one-way flag: isReady() is false until release() is called, and true from then on.
 */
package com.mivorio.dev9483.app93579;

public final class CompletionFlag implements PlaybackControl {
	private boolean done;

	@Override
	public final void release() {
		this.done = true;
	}

	@Override
	public final boolean isReady() {
		return this.done;
	}
}
