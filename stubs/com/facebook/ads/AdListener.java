// Stand-in for the Facebook Audience Network SDK: com.facebook.ads.AdListener.
package com.facebook.ads;

/**
 * Banner events.
 */
public interface AdListener {

	void onError(Ad ad, AdError error);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);
}
