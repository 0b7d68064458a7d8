/*
 * Gives each thread its own soft-referenced map from pattern key to SimpleDateFormat, the store
 * DateFormatCache reads.
 */
package com.mivorio.dev9483.app93579;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

final class SoftMapThreadLocal extends ThreadLocal
{
    @Override
    protected Object initialValue()
    {
        return new SoftReference<Map<String, SimpleDateFormat>>(new HashMap<String, SimpleDateFormat>());
    }
}
