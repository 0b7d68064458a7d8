package com.mivorio.dev9483.app93579;

final class RingtoneToastRunnableSecond implements Runnable
{
	final SetRingtoneService service;
	final CharSequence text;

	RingtoneToastRunnableSecond(final SetRingtoneService service, final CharSequence text)
	{
		this.service = service;
		this.text = text;
	}

	@Override
	public final void run()
	{
		// Reuses the one toast held by the service, replacing its text. Nothing is shown if it is
		// null.
		if (service.toast != null)
		{
			service.toast.setText(text);
			service.toast.show();
		}
	}
}
