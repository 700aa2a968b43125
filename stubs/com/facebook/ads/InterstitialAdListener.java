// Stand-in for the Facebook Audience Network SDK: com.facebook.ads.InterstitialAdListener.
package com.facebook.ads;

/**
 * Interstitial events: the banner ones plus shown and dismissed.
 */
public interface InterstitialAdListener extends AdListener {

	void onInterstitialDisplayed(Ad ad);

	void onInterstitialDismissed(Ad ad);
}
