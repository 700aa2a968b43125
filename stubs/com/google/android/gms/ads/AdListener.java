// Stand-in for the Google Mobile Ads SDK (AdMob): com.google.android.gms.ads.AdListener.
package com.google.android.gms.ads;

/**
 * Ad events; every method does nothing unless overridden.
 */
public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
