// Stand-in for the Google Mobile Ads SDK (AdMob): com.google.android.gms.ads.InterstitialAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that never loads: no ad network is reachable, so isLoaded() stays false and
 * each load is reported to the listener as failed.
 */
public class InterstitialAd {

	/** Error code given to the listener: no ad, as there is no network. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	/**
	 * Ignored, unlike the SDK, which needs it before loading.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	/** Nothing is loaded, so there is nothing to show. */
	public void show() {
	}
}
