// Stand-in for the Google Mobile Ads SDK (AdMob): com.google.android.gms.ads.AdSize.
package com.google.android.gms.ads;

/**
 * Banner size; only the smart banner is used.
 */
public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
