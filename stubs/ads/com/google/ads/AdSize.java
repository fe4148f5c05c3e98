// Stand-in for the ad network's client library (not served by any registry): an ad slot never gets an ad.
package com.google.ads;

public class AdSize {
	/**
	 * Carries no 320x50 dimensions, unlike the library's BANNER.
	 */
	public static final AdSize BANNER = new AdSize();
}
