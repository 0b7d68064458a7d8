/*
 * When the loading dialog is cancelled, stops the track-info task with interruption, clears the
 * pending item and task, and removes the loading dialog.
 */
package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class TrackInfoCancelTaskListener implements DialogInterface.OnCancelListener
{
	final Radio423 radio;

	TrackInfoCancelTaskListener(final Radio423 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Once the task reference has been cleared, a cancel does nothing.
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			Radio423.clearTrackInfoItem(radio);
			Radio423.clearTrackInfoTask(radio);
			radio.removeDialog(Radio423.DIALOG_GETTING_TRACK_INFO);
		}
	}
}
