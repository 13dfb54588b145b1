// Stand-in for the Google Mobile Ads SDK's MobileAds: it keeps the configuration and contacts nothing.
package com.google.android.gms.ads;

public class MobileAds {
	private static RequestConfiguration requestConfiguration;

	public static void setRequestConfiguration(RequestConfiguration configuration) {
		requestConfiguration=configuration;
	}
}
