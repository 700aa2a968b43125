/*
 * Abstract base for activities that report each onStart and onStop to Google Analytics as a screen
 * view. The screen name is "Start-" or "Stop-" followed by the subclass's canonical class name. It
 * also offers a background helper that matches the fragment version.
 */
package es.av.quizPlatform.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.av.quizPlatform.base.AnalyticsApplication;
import es.av.quizPlatform.util.Configuration;

/**
 * Padre de todas las activitys con eventos google analytics
 * 
 */
public abstract class QuizPlatformActivity extends Activity {

    public static String GA_EVENT_PUBLICITY = "PUBLICITY";

    @Override
    public void onStart() {
        super.onStart();

        Log.i(Configuration.TAG, "QuizPlatformActivity onStart");
        try {
            // The cast requires the application class to be AnalyticsApplication; a failed cast or
            // send is caught and only logged, so the lifecycle carries on.
            AnalyticsApplication app = (AnalyticsApplication) getApplication();
            Tracker mTracker = app.getDefaultTracker();
            // Because the name uses getClass(), every subclass reports under its own name without
            // overriding anything.
            mTracker.setScreenName("Start-" + this.getClass().getCanonicalName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Log.i(Configuration.TAG, "ANALYTICS ERROR - QuizPlatformActivity onStart" + e, e);
        }
    }

    public void eventAnalytics(String eventCategory, String action, String label, Long value) {
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.i(Configuration.TAG, "QuizPlatformActivity onStop");
        try {
            AnalyticsApplication app = (AnalyticsApplication) getApplication();
            Tracker mTracker = app.getDefaultTracker();
            // A stop hit is sent as a separate screen view with its own prefix, so start and stop
            // can be told apart.
            mTracker.setScreenName("Stop-" + this.getClass().getCanonicalName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Log.i(Configuration.TAG, "ANALYTICS ERROR - QuizPlatformActivity onStop" + e, e);
        }
    }

    /**
     * Poner el fondo en background
     * 
     * @param idLayout
     */
    protected void setBackground(int idLayout) {
        try {
            // Unlike the fragment version, this looks the layout up in the activity itself, and
            // any failure, such as a missing view or drawable, is silently ignored.
            View layout = findViewById(idLayout);
            int idImg = Configuration.getInstance().getActivityReferenceGame().getResources()
                    .getIdentifier("img_background", "drawable", Configuration.getInstance().getActivityReferenceGame().getPackageName());
            Drawable myBackground = Configuration.getInstance().getActivityReferenceGame().getResources().getDrawable(idImg);
            layout.setBackgroundDrawable(myBackground);
            layout.invalidate();
        } catch (Exception e) {
        }
    }
}
