/*
 * Broadcast receiver whose onReceive ignores every intent and does not read its Radio147 field.
 */
package com.mivorio.dev9483.app93579;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio147AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio147 radio;

    @Override
    public void onReceive(Context ctx, Intent intent) {
    }
}
