// Stand-in for the Facebook Audience Network SDK: com.facebook.ads.InterstitialAd.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that never loads: no ad network is reachable, so isAdLoaded() stays false
 * and each load is reported to the listener through onError.
 */
public class InterstitialAd implements Ad {

	private InterstitialAdListener adListener;

	/**
	 * The placement id is ignored, unlike the SDK.
	 */
	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		adListener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onError(InterstitialAd.this, new AdError(AdError.NETWORK_ERROR_CODE, "Network Error"));
				}
			}
		});
	}

	public boolean isAdLoaded() {
		return false;
	}

	/** Nothing is loaded, so there is nothing to show. */
	public boolean show() {
		return false;
	}
}
