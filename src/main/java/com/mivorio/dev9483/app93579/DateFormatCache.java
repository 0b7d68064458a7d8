/*
 * Per-thread cache of SimpleDateFormat objects keyed by locale choice plus pattern; each thread's
 * map sits behind a SoftReference from SoftMapThreadLocal, so it can be reclaimed under memory
 * pressure and is rebuilt on demand.
 */
package com.mivorio.dev9483.app93579;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DateFormatCache
{
    private static final ThreadLocal threadCache = new SoftMapThreadLocal();

    public static SimpleDateFormat getFormat(String pattern, boolean localized)
    {
        // A cleared soft reference yields null, so a fresh map is created and stored back for this
        // thread.
        Map<String, SimpleDateFormat> cache = (Map<String, SimpleDateFormat>)((SoftReference) threadCache.get()).get();
        if (cache == null) {
            cache = new HashMap<String, SimpleDateFormat>();
            threadCache.set(new SoftReference<Map<String, SimpleDateFormat>>(cache));
        }

        // Keyed by pattern and locale choice, so each keeps its own format.
        String key = localized + pattern;
        SimpleDateFormat format = cache.get(key);
        if (format == null) {
            if (localized)
            {
                format = new SimpleDateFormat(pattern, Locale.getDefault());
            }
            else
            {
                format = new SimpleDateFormat(pattern, Locale.US);
            }

            // Every cached format, localized or not, parses and prints in UTC.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            cache.put(key, format);
        }

        return format;
    }
}
