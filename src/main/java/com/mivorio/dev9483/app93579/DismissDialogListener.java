/*
 * Clears Radio144's showingTrackInfo flag when a track info dialog button is clicked.
 */
package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final Radio144 radio;

    DismissDialogListener(Radio144 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
