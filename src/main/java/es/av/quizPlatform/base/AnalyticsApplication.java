/*
 * Lazily creates one Google Analytics tracker, kept in a static field and reused on every later
 * call.
 */
package es.av.quizPlatform.base;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import es.av.quizPlatform.util.Configuration;

/**
 * Application that holds the shared Google Analytics tracker.
 */
public class AnalyticsApplication extends Application {
	private static Tracker mTracker;
	
	synchronized public Tracker getDefaultTracker(){
		Log.i(Configuration.TAG, "ANALYTICS 1");
		if(mTracker == null){
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(Configuration.getInstance().getActivityReferenceGame());
			// Looks up the xml resource named global_tracker in the game activity's package;
			// Android returns 0 when no such resource exists.
			int id = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("global_tracker", "xml", Configuration.getInstance().getActivityReferenceGame().getPackageName());
			Log.i(Configuration.TAG, "ANALYTICS 2" + id);
			mTracker = analytics.newTracker(id);
		}
		Log.i(Configuration.TAG, "ANALYTICS 3");
		return mTracker;
	}
}
