// Stand-in for the Google Mobile Ads SDK's RequestConfiguration: nothing reads the test device ids.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
	public static class Builder {
		public Builder setTestDeviceIds(List testDeviceIds) {
			return(this);
		}

		public RequestConfiguration build() {
			return(new RequestConfiguration());
		}
	}
}
