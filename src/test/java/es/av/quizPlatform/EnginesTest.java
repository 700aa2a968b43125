/*
 * Checks, under each publicity engine, which banner view the menu, records and question screens
 * put in their publicity layout, and that opening and leaving screens sends tracker hits. Each
 * scenario starts as a returning player so the load goes straight to the menu, then walks the
 * screens with AppTestSupport and reads banners and hits from the live activities.
 */
package es.av.quizPlatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import es.av.quizPlatform.activity.LevelActivity;
import es.av.quizPlatform.activity.MenuActivity;
import es.av.quizPlatform.activity.QuestionActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.activity.RecordActivity;
import es.av.quizPlatform.base.AnalyticsApplication;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Configuration.PublicityEngine;

@RunWith(RobolectricTestRunner.class)
public class EnginesTest {

	/** configuration.properties chooses AdMob. */
	@Test
	public void admobFromThePropertiesShowsItsBannersAndGoesStraightOn() {
		// Null keeps the engine the properties give, which playWith expects to be ADMOB.
		playWith(null, com.google.android.gms.ads.AdView.class);
	}

	@Test
	public void facebookShowsItsBannersAndGoesStraightOn() {
		playWith(PublicityEngine.FACEBOOK, com.facebook.ads.AdView.class);
	}

	/** No banner is built: the layouts' AdLayout shows instead of the publicity layout. */
	@Test
	public void amazonShowsItsAdLayoutAndGoesStraightOn() {
		// A null banner class makes assertBanner expect the publicity layout gone and the adview
		// shown.
		playWith(PublicityEngine.AMAZON, null);
	}

	@Test
	public void openingAndLeavingAScreenIsTracked() {
		// open keeps the controller so the menu's own lifecycle can be driven to stop later.
		ActivityController<?> menu = AppTestSupport.open(launchReturning());
		assertEquals("Start-es.av.quizPlatform.activity.MenuActivity", trackedScreen());
		((MenuActivity) menu.get()).onStart(null);
		Activity level = AppTestSupport.next(menu.get());
		assertEquals("Start-es.av.quizPlatform.activity.LevelActivity", trackedScreen());
		// Stopping the menu after the level list started makes the newest hit the menu's stop.
		menu.pause().stop();
		assertEquals("Stop-es.av.quizPlatform.activity.MenuActivity", trackedScreen());

		startLevel(level);
		ActivityController<?> question = AppTestSupport.open(level);
		assertEquals("Start-es.av.quizPlatform.activity.QuestionActivity", trackedScreen());
		question.pause().stop();
		assertEquals("Stop-es.av.quizPlatform.activity.QuestionActivity", trackedScreen());
	}

	/**
	 * Menu, ranking, level list and question screen under the engine (null: the configured one),
	 * each with its banner; Yes on the level opens the question screen at once.
	 */
	private static void playWith(PublicityEngine engine, Class<? extends View> banner) {
		Activity load = launchReturning();
		if (engine != null) {
			// Forced only after the launch, because launching resets the Configuration singleton
			// and would drop an earlier choice.
			Configuration.getInstance().forcePublicityEngine(engine);
		}
		PublicityEngine chosen = Configuration.getInstance().getPublicityEngine();
		assertEquals(engine == null ? PublicityEngine.ADMOB : engine, chosen);

		MenuActivity menu = (MenuActivity) AppTestSupport.next(load);
		assertBanner(menu, R.id.layoutPublicity, banner);
		if (chosen == PublicityEngine.AMAZON) {
			// The menu's failed Amazon load falls back to Facebook for later screens.
			assertEquals(PublicityEngine.FACEBOOK, Configuration.getInstance().getPublicityEngine());
			// Forced back so the records and question screens are checked under the engine being
			// tested.
			Configuration.getInstance().forcePublicityEngine(PublicityEngine.AMAZON);
		}

		menu.onScore(null);
		// The records screen is started asynchronously, so the test waits until a start is queued
		// instead of idling once.
		AppTestSupport.waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
		Activity record = AppTestSupport.next(menu);
		assertTrue(record instanceof RecordActivity);
		assertBanner(record, R.id.publicityLayout, banner);
		record.findViewById(R.id.btnPlay).performClick();
		assertTrue(record.isFinishing());

		menu.onStart(null);
		Activity level = AppTestSupport.next(menu);
		assertTrue(level instanceof LevelActivity);
		startLevel(level);
		// Accepting the level finishes the level list before the question screen is opened from
		// its started intent.
		assertTrue(level.isFinishing());
		Activity question = AppTestSupport.next(level);
		assertTrue(question instanceof QuestionActivity);
		assertBanner(question, R.id.layoutPublicity, banner);
	}

	private static void assertBanner(Activity screen, int publicityLayout, Class<? extends View> banner) {
		LinearLayout ly = screen.findViewById(publicityLayout);
		View amazon = screen.findViewById(R.id.adview);
		// With no banner class, nothing is expected inside the publicity layout: it is gone and
		// the layout's own adview is visible.
		if (banner == null) {
			assertEquals(View.GONE, ly.getVisibility());
			assertEquals(View.VISIBLE, amazon.getVisibility());
		} else {
			assertEquals(View.VISIBLE, ly.getVisibility());
			// Exactly one child, of the engine's banner class, must sit in the layout, with the
			// adview hidden.
			assertEquals(1, ly.getChildCount());
			assertEquals(banner, ly.getChildAt(0).getClass());
			assertEquals(View.GONE, amazon.getVisibility());
		}
	}

	/** A returning player (nickname stored): the load leads to the menu. */
	private static Activity launchReturning() {
		// commit writes synchronously, so the stored nickname is there when the load reads it and
		// leads to the menu.
		RuntimeEnvironment.getApplication().getSharedPreferences(Configuration.SHARED_PRIVATE_CONFIGURATION, Context.MODE_PRIVATE)
				.edit().putString(Configuration.CATALOG_NICKNAME, "tester1").commit();
		return AppTestSupport.launch();
	}

	/** Taps the level list's first row and Yes in its dialog. */
	private static void startLevel(Activity level) {
		ListView levels = level.findViewById(R.id.lvLevels);
		// Row 0 is the first level; its view is built from the adapter and passed with position
		// and id 0.
		levels.performItemClick(levels.getAdapter().getView(0, null, levels), 0, 0);
		AppTestSupport.idle();
		// The latest alert dialog is the one the row click raised; its positive button accepts the
		// level.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
	}

	/** The screen of the last hit the application's tracker sent. */
	private static String trackedScreen() {
		// Reads the hits the application's default tracker recorded; the last entry is the newest
		// screen event.
		List<Map<String, String>> hits = ((AnalyticsApplication) RuntimeEnvironment.getApplication()).getDefaultTracker().getSentHits();
		// Throws an index error when no hit has been sent yet.
		return hits.get(hits.size() - 1).get("&cd");
	}
}
