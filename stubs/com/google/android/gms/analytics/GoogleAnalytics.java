// Stand-in for Google Analytics (Play services): com.google.android.gms.analytics.GoogleAnalytics.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out trackers. Nothing is sent anywhere.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * Config resource ignored, unlike the SDK.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
