package com.google.ads;

/**
 * Stand-in for the Google AdMob SDK's ad request error code (obfuscated name e), which no registry
 * serves.
 */
public class e {
}
