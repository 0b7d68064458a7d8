/*
 * Runnable that ends Radio423's track-info wait by removing its dialog and showing an error toast.
 */
package com.mivorio.dev9483.app93579;

import android.widget.Toast;

final class TrackInfoErrorRunnable423 implements Runnable
{
	final Radio423 radio;

	TrackInfoErrorRunnable423(final Radio423 radio)
	{
		this.radio = radio;
	}

	/**
	 * Closes dialog 3 first, then reports the failure with a long toast.
	 */
	@Override
	public final void run()
	{
		radio.removeDialog(Radio423.DIALOG_GETTING_TRACK_INFO);
		// Makes a Toast, so it must run on a thread with a Looper, such as the main thread.
		Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
}
