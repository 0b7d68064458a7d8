/*
 * When the dialog is cancelled while a track-info task is pending, it cancels that task and clears
 * the pending item and task on Radio164. It then removes the progress dialog so a later showDialog
 * builds it anew. With no pending task it does nothing.
 */
package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

/**
 * Allows the user to cancel a request.
 */
final class CancelTaskListener164 implements DialogInterface.OnCancelListener {
	private final Radio164 activity;
	
	CancelTaskListener164(Radio164 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
        if (activity.currentTask != null) {
        	activity.currentTask.cancel(true);
        	Radio164.clearTrackInfoItem(activity);
        	Radio164.clearTrackInfoTask(activity);
        	activity.removeDialog(Radio164.DIALOG_GETTING_TRACK_INFO);
        }
	}
}
