/*
 * Direction used when showing a view; the ad code here passes only NONE.
 */
package com.mivorio.dev9483.app93579;

public enum SlideDirection {
	NONE, DOWN, UP
}
