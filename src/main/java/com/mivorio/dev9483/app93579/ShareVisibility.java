/*
 * Asked whether the share action should be shown.
 */
package com.mivorio.dev9483.app93579;

/**
 * Whether the share action is to be shown.
 */
interface ShareVisibility {
	boolean isVisible();
}
