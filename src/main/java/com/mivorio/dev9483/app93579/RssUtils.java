/*
 * Turns feed dates into one text form that sorts by time, trying each feed pattern in order and
 * keeping a date none of them parse as given.
 */
package com.mivorio.dev9483.app93579;

import java.text.ParseException;
import java.util.Date;

/**
 * Feed dates as one sortable form, "yyyy-MM-dd HH:mm" in UTC.
 */
final class RssUtils {
	/**
	 * Zero-padded, with the largest unit first, so these strings compare as text in time order.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm";
	// RSS 2.0 (RFC 822) and Atom (ISO 8601, with or without milliseconds)
	private static final String[] FEED_PATTERNS = { "EEE, dd MMM yyyy HH:mm:ss Z",
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX" };

	private RssUtils() {
	}

	static String currentDate() {
		return DateFormatCache.getFormat(DATE_PATTERN, false).format(new Date());
	}

	/** A date in none of the feed patterns is kept as it is. */
	static String formatDate(String date) {
		for (String pattern : FEED_PATTERNS) {
			try {
				// A pattern that does not fit throws ParseException and the loop moves on; the
				// first pattern that parses is reformatted with DATE_PATTERN.
				return DateFormatCache.getFormat(DATE_PATTERN, false).format(DateFormatCache.getFormat(pattern, false).parse(date));
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return date;
	}
}
