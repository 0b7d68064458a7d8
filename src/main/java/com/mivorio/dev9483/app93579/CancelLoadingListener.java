/*
 * When the "getting track info" dialog is cancelled, this cancels the pending lookup and clears
 * the task and item that Radio144 tracks.
 */
package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {
    final Radio144 radio;

    CancelLoadingListener(Radio144 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no current task, nothing is cancelled or cleared.
        if (this.radio.currentTask != null) {
            this.radio.currentTask.cancel(true);
            Radio144.clearTrackInfoItem(this.radio);
            Radio144.clearTrackInfoTask(this.radio);
            this.radio.removeDialog(Radio144.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
