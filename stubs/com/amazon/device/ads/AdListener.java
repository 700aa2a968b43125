// Stand-in for the Amazon Mobile Ads SDK: com.amazon.device.ads.AdListener.
package com.amazon.device.ads;

/**
 * Ad events, for banners and interstitials.
 */
public interface AdListener {

	void onAdLoaded(Ad ad, AdProperties adProperties);

	void onAdFailedToLoad(Ad ad, AdError error);

	void onAdExpanded(Ad ad);

	void onAdCollapsed(Ad ad);

	void onAdDismissed(Ad ad);
}
