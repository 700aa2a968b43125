// Stand-in for the legacy Google AdMob SDK: com.google.ads.AdRequest.
package com.google.ads;

/**
 * Only the emulator test-device id is used.
 */
public final class AdRequest {

	public static final String TEST_EMULATOR = "EMULATOR";

	private AdRequest() {
	}
}
