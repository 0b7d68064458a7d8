/*
 * onReceive is empty and returns at once, so cache broadcasts delivered here never reach the
 * activity's views.
 */
package com.mivorio.dev9483.app93579;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds the activity but ignores every broadcast it receives.
 */
public class Radio145AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio145 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling here.
	}
}
