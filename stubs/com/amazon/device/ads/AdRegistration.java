// Stand-in for the Amazon Mobile Ads SDK: com.amazon.device.ads.AdRegistration.
package com.amazon.device.ads;

/**
 * App registration with the ad network; nothing is registered, as no ad network is reachable.
 */
public final class AdRegistration {

	private AdRegistration() {
	}

	/**
	 * Does nothing here; the SDK records the key.
	 */
	public static void setAppKey(String appKey) {
	}
}
