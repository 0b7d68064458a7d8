/*
 * Broadcast receiver that keeps the Radio146 passed to its constructor. onReceive reads the
 * intent's action and compares it with the ringtone service's set and error action strings;
 * neither branch does anything.
 */
package com.mivorio.dev9483.app93579;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Matches the ringtone success and error broadcasts and takes no action on either. It is
 * registered in onStart and unregistered in onStop.
 */
public class Radio146SetRingtoneReceiver extends BroadcastReceiver {

    final Radio146 radio;

    public Radio146SetRingtoneReceiver(final Radio146 radio) {
        super();
        this.radio = radio;
    }

    @Override
	public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Comparing from the literal side means a null action matches neither branch.
        if ("com.mivorio.dev9483.app93579.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev9483.app93579.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
