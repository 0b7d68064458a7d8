/*
 * Clears Radio144's showingTrackInfo flag when the track info dialog is cancelled.
 */
package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
    final Radio144 radio;

    CancelDialogListener(Radio144 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
