// Stand-in for the Facebook Audience Network SDK: com.facebook.ads.AdView.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * A banner view that stays empty: no ad network is reachable, so each load is reported to the
 * listener (the one set when the report is delivered on the main thread) through onError.
 */
public class AdView extends LinearLayout implements Ad {

	private AdListener adListener;

	public AdView(Context context, String placementId, AdSize adSize) {
		// The placement id and size are ignored, unlike the SDK.
		super(context);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onError(AdView.this, new AdError(AdError.NETWORK_ERROR_CODE, "Network Error"));
				}
			}
		});
	}
}
