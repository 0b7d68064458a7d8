package com.google.ads;

/**
 * Stand-in for the Google AdMob SDK's ad listener, which no registry serves: onReceiveAd() when an
 * ad is received, onFailedToReceiveAd(error) when it fails.
 */
public interface AdListener {
	/**
	 * Unlike the SDK's listener, these callbacks take no Ad argument.
	 */
	void onReceiveAd();

	void onFailedToReceiveAd(AdRequest.ErrorCode error);
}
