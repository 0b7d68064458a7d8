/*
 * Clears radio's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	final Radio423 radio;

	TrackInfoCancelListener(final Radio423 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
