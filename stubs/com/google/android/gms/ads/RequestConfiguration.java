// Stand-in for the Google Mobile Ads SDK's RequestConfiguration: it holds the test device ids.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
	private List testDeviceIds;

	public static class Builder {
		private RequestConfiguration configuration=new RequestConfiguration();

		public Builder setTestDeviceIds(List testDeviceIds) {
			configuration.testDeviceIds=testDeviceIds;
			return(this);
		}

		public RequestConfiguration build() {
			return(configuration);
		}
	}
}
