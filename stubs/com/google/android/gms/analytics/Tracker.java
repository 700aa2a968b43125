// Stand-in for Google Analytics (Play services): com.google.android.gms.analytics.Tracker.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the screen name it is given and, as there is nowhere to send them, the hits it is asked to
 * send, each with the screen name of its moment ("&cd").
 */
public class Tracker {

	private String screenName;
	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("&cd", screenName);
		sentHits.add(hit);
	}

	/** The hits sent so far; for tests, as the stand-in sends nothing anywhere. */
	public List<Map<String, String>> getSentHits() {
		return sentHits;
	}
}
