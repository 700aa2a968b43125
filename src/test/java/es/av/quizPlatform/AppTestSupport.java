package es.av.quizPlatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import es.av.quizPlatform.activity.MenuActivity;
import es.av.quizPlatform.activity.NickNameActivity;
import es.av.quizPlatform.base.QuestionList;
import es.av.quizPlatform.base.QuestionMap;
import es.av.quizPlatform.ctrl.QuestionsCtrl;
import es.av.quizPlatform.guessSportman15.activity.LoadActivity;
import es.av.quizPlatform.util.inAppBiling.IabHelper;

/**
 * Starts the app as its launcher does and follows it from screen to screen. Robolectric keeps the
 * app's static state between tests, so every start forgets the singletons first and stops the
 * screens the last test left open (a question screen's timer would hold the background tasks).
 */
public final class AppTestSupport {

	/**
	 * Each row holds a class name followed by the static fields to set to null. A renamed class or
	 * field makes reset throw IllegalStateException.
	 */
	private static final String[][] STATICS = {
		{"es.av.quizPlatform.util.Configuration", "instance", "simCountryCode"},
		{"es.av.quizPlatform.util.Game", "instance"},
		{"es.av.quizPlatform.ctrl.QuestionsCtrl", "instance"},
		{"es.av.quizPlatform.ctrl.LevelsCtrl", "instance"},
		{"es.av.quizPlatform.ctrl.LicenseCtrl", "instance"},
		{"es.av.quizPlatform.ctrl.AleatoryImageInFolderCtrl", "instance"},
		{"es.av.quizPlatform.ctrl.ServerDroidSecureCtrl", "instance"},
		{"es.fenvomex.games.remote.QuizSecureServer", "instance"},
		{"es.av.quizPlatform.base.AnalyticsApplication", "mTracker"},
		{"com.google.android.gms.analytics.GoogleAnalytics", "instance"},
	};

	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	private AppTestSupport() {
	}

	public static void reset() {
		// The screens of the previous test are stopped first, so their timers stop posting work to
		// the shared main looper.
		for (ActivityController<? extends Activity> c : opened) {
			c.pause().stop();
		}
		opened.clear();
		try {
			for (String[] statics : STATICS) {
				Class<?> c = Class.forName(statics[0]);
				for (int i = 1; i < statics.length; i++) {
					Field f = c.getDeclaredField(statics[i]);
					f.setAccessible(true);
					// A static field takes null as the object argument.
					f.set(null, null);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		IabHelper.clearPurchasesForTest();
	}

	/** Launches the game's LoadActivity and waits for its background load to finish. */
	public static Activity launch() {
		reset();
		final Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// The load is over when LoadActivity finishes or its status text reports a failure
		// starting with "Upsss". Otherwise waitUntil fails after 20 s.
		waitUntil(() -> load.isFinishing() || statusOf(load).startsWith("Upsss"));
		return load;
	}

	/** Launches the app and opens the screen the load leads to. */
	public static Activity start() {
		return next(launch());
	}

	/** Launches the app and goes on to the menu. */
	public static MenuActivity menu() {
		return menu(start());
	}

	/** The menu, past the nickname screen with Later when that is the screen. */
	public static MenuActivity menu(Activity screen) {
		if (screen instanceof NickNameActivity) {
			((NickNameActivity) screen).onLater(null);
			// Later leaves the nickname unset; next then opens the screen that NickNameActivity
			// started.
			screen = next(screen);
		}
		// Throws ClassCastException when the screen reached is neither the nickname screen nor the
		// menu.
		return (MenuActivity) screen;
	}

	/** Views the code never names through R have no pinned id: found by name, as the code finds them. */
	public static View view(Activity activity, String name) {
		return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	/** The activity that {@code from} started last, created and resumed. */
	public static Activity next(Activity from) {
		return open(from).get();
	}

	/** Like next, with the controller that drives the screen's lifecycle. */
	public static ActivityController<? extends Activity> open(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so a second call returns the
		// following start or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		try {
			// The class is read from the intent's component, so an intent without a component
			// throws NullPointerException here.
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
			// Recorded so that reset can pause and stop this screen before the next test.
			opened.add(controller);
			// Runs whatever the new screen posted during setup before the caller looks at it.
			idle();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given seconds pass on the main looper's clock, running what falls due. */
	public static void advance(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The questions QuestionsCtrl holds for a level, as loaded from the questions file. */
	public static QuestionList levelQuestions(int level) {
		try {
			Field f = QuestionsCtrl.class.getDeclaredField("questionMap");
			f.setAccessible(true);
			// QuestionMap keys are Longs. Without the cast, get would box the level as an Integer,
			// which never equals a Long key.
			return ((QuestionMap) f.get(QuestionsCtrl.getInstance())).get((long) level);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds; background tasks run on their own threads. */
	public static void waitUntil(BooleanSupplier condition) {
		// 20000 ms: a limit of 20 s counted from this call.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
			try {
				// The short sleep gives the background threads time to progress between runs of
				// the looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static String statusOf(Activity load) {
		android.widget.TextView status = load.findViewById(es.av.quizPlatform.activity.R.id.statusText);
		// Returns an empty status when the view is missing, so the wait condition does not throw.
		return status == null ? "" : status.getText().toString();
	}
}
