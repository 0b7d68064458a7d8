/*
 * AudioService passes MANUAL for the NEXT action and AUTOMATIC from onCompletion.
 */
package com.mivorio.dev9483.app93579;

/** MANUAL: next/previous asked by the user; AUTOMATIC: the service moves on at a track's end. */
enum AdvanceMode {
	MANUAL, AUTOMATIC
}
