/*
 * The five states of a background load, save or expand run.
 */
package com.mivorio.dev9483.app93579;

/** State of a PlaylistCache load/save or a PlaylistExpander run. */
enum CacheState {
	PENDING, RUNNING, DONE, FAILED, CANCELLED
}
