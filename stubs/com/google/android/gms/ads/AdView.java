// Stand-in for the Google Mobile Ads SDK (AdMob): com.google.android.gms.ads.AdView.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * A banner view that stays empty: no ad network is reachable, so each load is reported to the
 * listener (the one set when the report is delivered on the main thread) as failed.
 */
public class AdView extends LinearLayout {

	/** Error code given to the listener: no ad, as there is no network. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Ignored, unlike the SDK, as are ad unit ids.
	 */
	public void setAdSize(AdSize adSize) {
	}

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
}
