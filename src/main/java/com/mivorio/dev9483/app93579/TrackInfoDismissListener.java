/*
 * Clears radio's showingTrackInfo flag whenever a dialog button is clicked, whatever the button
 * id.
 */
package com.mivorio.dev9483.app93579;

import android.content.DialogInterface;

final class TrackInfoDismissListener implements DialogInterface.OnClickListener
{
	final Radio423 radio;

	TrackInfoDismissListener(final Radio423 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		radio.showingTrackInfo = false;
	}
}
