/*
 * Reacts to ad load results and clicks for one ad view. A received ad makes the holder reset its
 * index. A failed ad hides the child view with the given id and asks the holder to load the next
 * network into the same view. A click opens a fixed URL. The view and holder are held only weakly,
 * so each callback reads them again and does nothing once either has been collected.
 */
package com.mivorio.dev9483.app93579;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;

import java.lang.ref.WeakReference;

/**
 * Provides ad fallback functionality.  This is the generic listener for the fallback portions of the ad ecosystem.
 */
public final class AdFallbackListener implements View.OnClickListener, AdListener
{
	/**
	 * Held weakly so this listener does not keep the ad view alive; it is read and null-checked on
	 * each failure.
	 */
	final WeakReference viewRef;
	final int defaultVisibility;
	final int fallbackViewId;
	final WeakReference listenerRef;

	public AdFallbackListener(final View view, final int fallbackViewId, final AdHolder adFallbackHandler)
	{
		this.viewRef = new WeakReference(view);
		this.defaultVisibility = View.VISIBLE;
		this.fallbackViewId = fallbackViewId;
		this.listenerRef = new WeakReference(adFallbackHandler);
	}

	@Override
	public final void onReceiveAd()
	{
		final AdHolder listener = (AdHolder) listenerRef.get();
		if (listener != null) {
			listener.resetIndex();
		}
	}

	@Override
	public final void onFailedToReceiveAd(final AdRequest.ErrorCode adRequestError)
	{
		if (viewRef != null) {
			final View adView = (View) viewRef.get();
			if (adView != null) {
				final View viewById = adView.findViewById(this.fallbackViewId);
				if (viewById != null) {
					viewById.setVisibility(View.GONE);
				}
				final AdHolder listener = (AdHolder) listenerRef.get();
				if (listener != null) {
					// Passes the whole ad view, not the hidden child, so the next network is set
					// up inside the same container.
					listener.loadNextFallbackNetwork(adView);
				}
			}
		}
	}

	@Override
	public final void onClick(final View view)
	{
		final Context context = view.getContext();
		if (context != null) {
			try {
				UrlOpener.openUrl(context, "http://www.appbuilder.example");
			}
			catch (ActivityNotFoundException ex) {
				// When no activity can handle the URL, a short toast is shown instead of letting
				// the exception escape.
				Toast.makeText(context, "Error loading URL", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
