// Stand-in for the Google Mobile Ads SDK (AdMob): com.google.android.gms.ads.AdRequest.
package com.google.android.gms.ads;

/**
 * An ad request. It carries nothing, as no ad network is reachable.
 */
public final class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	private AdRequest() {
	}

	public static final class Builder {

		/**
		 * Ignored, unlike the SDK.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
