/*
 * Robolectric tests of the premium-pack screen reached from the menu: how it lists the store's
 * four packs, a purchase that fails, a pack already owned, and the Continue button that either
 * closes it or opens the level list. Before each test the network is cut, so
 * AppTestSupport.start() lands on the menu. The helpers open the premium screen through the menu's
 * buy handler or its buttons, then read its views by id name. Ownership is checked in the
 * Configuration singleton and in the "PRIVATE_CONFIG" shared preferences. The owned-pack test
 * records its purchase before the screen opens, so the screen's load sees it.
 */
package es.av.quizPlatform;

import static es.av.quizPlatform.AppTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import es.av.quizPlatform.activity.LevelActivity;
import es.av.quizPlatform.activity.MenuActivity;
import es.av.quizPlatform.activity.PremiumActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.inAppBiling.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

	/** Without a network the start goes straight to the menu, past the nickname screen. */
	@Before
	public void noNetwork() {
		// With no active network info, the connectivity check reports offline. This must hold
		// before start() runs, because the start screen picks the nickname screen or the menu from
		// it.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void buyShowsTheStoresPacksAndContinueJustCloses() {
		Activity premium = openFromBuy(AppTestSupport.start());

		// The intro text comes from a string resource. The four rows, rowpremium1 to rowpremium4,
		// show each pack's title, description and price as the store query returns them, e.g. row
		// 3 reads "Pack premium3", "Premium pack premium3" and "0.99 EUR".
		assertEquals(premium.getString(R.string.premiumContent), text(premium, "premiumTxt"));
		for (int i = 1; i <= 4; i++) {
			assertEquals(View.VISIBLE, view(premium, "rowpremium" + i).getVisibility());
			assertEquals("Pack premium" + i, text(premium, "txtbigpremium" + i));
			assertEquals("Premium pack premium" + i, text(premium, "txtsmallpremium" + i));
			assertEquals("0.99 EUR", text(premium, "btnpremium" + i));
		}
		assertEquals(premium.getString(R.string.button_now), text(premium, "btnContinue"));

		// When the screen is opened from Buy, Continue only finishes it and starts nothing, unlike
		// continueFrom below, where it opens the levels.
		view(premium, "btnContinue").performClick();
		assertTrue(premium.isFinishing());
		assertNull(shadowOf(premium).getNextStartedActivity());
	}

	@Test
	public void unpaidPurchaseShowsTheErrorAndUnlocksNothing() {
		Activity premium = openFromBuy(AppTestSupport.start());
		view(premium, "btnpremium1").performClick();
		// Lets the posted purchase result run, so that its error dialog exists before it is read.
		AppTestSupport.idle();

		// The failed purchase shows up only as an alert starting "Error purchasing". The checks
		// below show nothing changed: pack 1 is not subscribed, the count stays 0, its buy button
		// still shows, its check mark stays hidden, and no CATALOG_SUBSCRIPTION_premium1
		// preference is stored.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error purchasing"));
		assertFalse(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM1));
		assertEquals(0, Configuration.getInstance().getNumberSubscritions());
		assertEquals(View.VISIBLE, view(premium, "btnpremium1").getVisibility());
		assertEquals(View.GONE, view(premium, "checkedpremium1").getVisibility());
		assertNull(prefs().getString("CATALOG_SUBSCRIPTION_premium1", null));
	}

	@Test
	public void ownedPackIsMarkedCountedKeptAfterRestartAndOpensTheLock() {
		Activity menu = AppTestSupport.start();
		// Pack 2 is recorded as owned before the screen opens, so the screen's load marks it
		// checked and hides its button, while pack 1 stays buyable.
		IabHelper.recordPurchaseForTest(Configuration.SKU_PREMIUM2);
		Activity premium = openFromBuy(menu);
		assertEquals(View.VISIBLE, view(premium, "checkedpremium2").getVisibility());
		assertEquals(View.GONE, view(premium, "btnpremium2").getVisibility());
		assertEquals(View.VISIBLE, view(premium, "btnpremium1").getVisibility());
		assertEquals(1, Configuration.getInstance().getNumberSubscritions());

		// A second start re-reads the stored state; pack 2 still counting as subscribed shows that
		// ownership outlives the restart.
		menu = AppTestSupport.start();
		assertTrue(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM2));
		// Marks levels 0 to 4 passed, then picks index 7 from the list.
		passLevels(5);
		Activity levels = chooseLevel(menu, 7);
		String level = "" + LevelsCtrl.getInstance().getLevels().get(7).getId();
		// The dialog title must be level_current formatted with level 7's own id, the dialog that
		// offers the level rather than a locked one.
		assertEquals(String.format(levels.getString(R.string.level_current), level), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** Play and Choose level reach the packs first in the games that sell them (player15 is one). */
	@Test
	public void continueOpensTheLevelsInTheModeAsked() {
		Activity menu = AppTestSupport.start();
		// Switching to the player15 game makes both menu buttons pass through the premium screen
		// first.
		Configuration.getInstance().setGameName(Configuration.GAME_NAME_GUESSPLAYER_15);

		Intent chosen = continueFrom(menu, "btnChooseLevel");
		assertEquals(LevelActivity.class.getName(), chosen.getComponent().getClassName());
		// Choose level marks its intent with BUNDLE_CHOOSE_LEVEL as the string "true". Play leaves
		// that extra out, so LevelActivity can tell the two modes apart.
		assertEquals("true", chosen.getStringExtra(LevelActivity.BUNDLE_CHOOSE_LEVEL));

		Intent played = continueFrom(menu, "btnStart");
		assertEquals(LevelActivity.class.getName(), played.getComponent().getClassName());
		assertFalse(played.hasExtra(LevelActivity.BUNDLE_CHOOSE_LEVEL));
	}

	/**
	 * Clicks the named menu button, expects the premium screen next, presses Continue, and returns
	 * the intent that screen started so the caller can read its target and extras.
	 */
	private static Intent continueFrom(Activity menu, String button) {
		view(menu, button).performClick();
		Activity premium = AppTestSupport.next(menu);
		assertTrue(premium instanceof PremiumActivity);
		view(premium, "btnContinue").performClick();
		assertTrue(premium.isFinishing());
		return shadowOf(premium).getNextStartedActivity();
	}

	/**
	 * Calls onBuy directly with the buy view instead of clicking, then checks that the next
	 * activity is the premium screen.
	 */
	private static Activity openFromBuy(Activity menu) {
		((MenuActivity) menu).onBuy(view(menu, "btnBuy"));
		Activity premium = AppTestSupport.next(menu);
		assertTrue(premium instanceof PremiumActivity);
		return premium;
	}

	/**
	 * performItemClick needs a row view, so one is built from the adapter for that position; the
	 * position doubles as the item id.
	 */
	private static Activity chooseLevel(Activity menu, int level) {
		view(menu, "btnChooseLevel").performClick();
		Activity levels = AppTestSupport.next(menu);
		ListView list = levels.findViewById(R.id.lvLevels);
		list.performItemClick(list.getAdapter().getView(level, null, list), level, level);
		return levels;
	}

	/**
	 * Marks levels 0 to count-1 passed, e.g. count 5 marks 0 to 4.
	 */
	private static void passLevels(int count) {
		for (int level = 0; level < count; level++) {
			Configuration.getInstance().setLevelAsPassed(level);
		}
	}

	/**
	 * Opens the same private preference file the app writes purchases to, so a stored subscription
	 * can be checked directly.
	 */
	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PRIVATE_CONFIG", Context.MODE_PRIVATE);
	}

	/**
	 * The id must name a TextView or a subclass such as Button, or the cast throws.
	 */
	private static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}
}
