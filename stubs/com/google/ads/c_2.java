package com.google.ads;

/**
 * Stand-in for the Google AdMob SDK's ad listener (obfuscated name c_2), which no registry serves:
 * a() when an ad is received, a(e) when it fails.
 */
public interface c_2 {
	void a();

	void a(e error);
}
