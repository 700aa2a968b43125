// Stand-in for the Amazon Mobile Ads SDK: com.amazon.device.ads.AdLayout.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A banner view, inflated from layouts, that stays empty: no ad network is reachable, so each
 * load is reported to the listener (the one set when the report is delivered on the main
 * thread) through onAdFailedToLoad.
 */
public class AdLayout extends LinearLayout implements Ad {

	private AdListener adListener;

	public AdLayout(Context context) {
		super(context);
	}

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * Always reports failure here, unlike the SDK, which requests an ad.
	 */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(AdLayout.this, new AdError("NETWORK_ERROR", "No ad network reachable"));
				}
			}
		});
	}
}
