/*
 * Enum with one constant, AUTOMATIC, its only expand mode.
 */
package com.mivorio.dev9483.app93579;

enum ExpandMode {
	AUTOMATIC
}
