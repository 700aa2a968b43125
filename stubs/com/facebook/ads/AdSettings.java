// Stand-in for the Facebook Audience Network SDK: com.facebook.ads.AdSettings.
package com.facebook.ads;

/**
 * Global ad settings; test devices change nothing here, as no ad network is reachable.
 */
public final class AdSettings {

	private AdSettings() {
	}

	/**
	 * Ignored, unlike the SDK, which registers the device.
	 */
	public static void addTestDevice(String deviceIdHash) {
	}
}
