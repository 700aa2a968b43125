// Stand-in for the Amazon Mobile Ads SDK: com.amazon.device.ads.InterstitialAd.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that never loads: no ad network is reachable, so showAd() returns false and
 * each load is reported to the listener through onAdFailedToLoad.
 */
public class InterstitialAd implements Ad {

	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(InterstitialAd.this, new AdError("NETWORK_ERROR", "No ad network reachable"));
				}
			}
		});
	}

	/** Nothing is loaded, so nothing is shown. */
	public boolean showAd() {
		return false;
	}
}
