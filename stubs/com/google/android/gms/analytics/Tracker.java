// Stand-in for Google Analytics (Play services): com.google.android.gms.analytics.Tracker.
package com.google.android.gms.analytics;

/**
 * Keeps the last screen name it was given; nothing is sent anywhere.
 */
public class Tracker {

	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/** The last screen name set; for tests, as the stand-in sends nothing. */
	public String getScreenName() {
		return screenName;
	}
}
