/*
 * Matches the ringtone service's RINGTONE_SET and ERROR actions by exact string. Both branches are
 * empty and other actions fall through, so a delivery changes neither the activity nor any view.
 */
package com.mivorio.dev9483.app93579;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ringtone service's result broadcasts; neither outcome changes the
 * screen.
 */
public class Radio145SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio145 activity;
	
	public Radio145SetRingtoneReceiver(Radio145 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if("com.mivorio.dev9483.app93579.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// Nothing is shown when the ringtone has been set.
		}
		else if("com.mivorio.dev9483.app93579.SetRingtoneService.ERROR".equals(action))
		{
			// Errors are not shown here.
		}
	}
}
