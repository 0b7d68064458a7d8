/*
 * With an empty onReceive, every broadcast delivered here returns at once and leaves the Radio146
 * screen unchanged.
 */
package com.mivorio.dev9483.app93579;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts but takes no action on any of them.
 */
public class Radio146AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio146 radio;

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
