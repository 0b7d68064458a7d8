package com.google.ads;

/**
 * Stand-in for the Google AdMob SDK's ad request, which no registry serves: only its error code
 * type.
 */
public class AdRequest {
	/**
	 * Empty here, with none of the SDK's error values.
	 */
	public static class ErrorCode {
	}
}
