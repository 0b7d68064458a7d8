/*
 * Broadcast receiver that holds the Radio147 passed to its constructor. onReceive matches the
 * ringtone service's set and error actions, and neither branch acts on them or on the activity.
 */
package com.mivorio.dev9483.app93579;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio147SetRingtoneReceiver extends BroadcastReceiver {
    final Radio147 radio;

    public Radio147SetRingtoneReceiver(Radio147 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev9483.app93579.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev9483.app93579.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
