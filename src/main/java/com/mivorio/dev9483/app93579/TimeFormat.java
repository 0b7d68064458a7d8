/*
 * Turns a millisecond play position into clock text.
 */
package com.mivorio.dev9483.app93579;

/** Formats a play position. */
final class TimeFormat {
	private TimeFormat() {
	}

	/** "m:ss", or "h:mm:ss" from an hour on; a negative time shows as "0:00". */
	static String format(int ms) {
		if (ms < 0) {
			ms = 0;
		}
		// 3600000 ms is one hour, the point where the pattern gains its hour field.
		return DateFormatCache.getFormat(ms >= 3600000 ? "H:mm:ss" : "m:ss", false).format(new java.util.Date(ms));
	}
}
