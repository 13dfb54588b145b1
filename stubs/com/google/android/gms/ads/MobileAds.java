// Stand-in for the Google Mobile Ads SDK's MobileAds: it takes the configuration and contacts nothing.
package com.google.android.gms.ads;

public class MobileAds {
	/**
	 * Keeps nothing, unlike the SDK, which applies this to later ad requests.
	 */
	public static void setRequestConfiguration(RequestConfiguration configuration) {
	}
}
