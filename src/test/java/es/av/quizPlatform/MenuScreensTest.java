/*
 * Exercises the menu, options, licence and instruction screens through real Robolectric activities
 * and their buttons. Most tests start from AppTestSupport.menu(), press views found by id or by
 * name, then read the intent the press queued on the activity's shadow, the dialog ShadowDialog
 * last recorded, or the Configuration singleton and shared preferences the screen changed.
 * Language tests also reopen the menu and a level to see text from the newly chosen locale and
 * questions file.
 */
package es.av.quizPlatform;

import static es.av.quizPlatform.AppTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.av.quizPlatform.activity.ConfigurationActivity;
import es.av.quizPlatform.activity.LevelActivity;
import es.av.quizPlatform.activity.LicenseActivity;
import es.av.quizPlatform.activity.LicenseGeneralActivity;
import es.av.quizPlatform.activity.MenuActivity;
import es.av.quizPlatform.activity.QuestionActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.activity.RecordActivity;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.License;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/**
	 * Idles the main looper so posted work runs, then pops the next started intent; it is null
	 * when the click started nothing, and a later call no longer sees the same intent.
	 */
	private static Intent click(Activity activity, View view) {
		view.performClick();
		AppTestSupport.idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * An external link is an ACTION_VIEW intent whose data string equals the given url exactly.
	 */
	private static void assertView(Intent intent, String url) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	private static String property(String key) {
		return Configuration.getInstance().getPropertyValue(key);
	}

	@Test
	public void menuShowsTheGameNameAndOpensItsScreens() {
		MenuActivity menu = AppTestSupport.menu();
		// The title, an invisible buy button and an ad banner as the publicity layout's first
		// child are what the configured game and engine give this menu.
		assertEquals("Guess the Sportsman", ((TextView) menu.findViewById(R.id.tittleGame)).getText().toString());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.btnBuy).getVisibility());
		LinearLayout banner = menu.findViewById(R.id.layoutPublicity);
		assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

		Intent start = click(menu, view(menu, "btnStart"));
		assertEquals(LevelActivity.class.getName(), start.getComponent().getClassName());
		// Start and Choose level open the same screen; only Choose level adds the chooseLevel
		// extra, as the string true.
		assertNull(start.getStringExtra("chooseLevel"));
		Intent choose = click(menu, view(menu, "btnChooseLevel"));
		assertEquals(LevelActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals("true", choose.getStringExtra("chooseLevel"));
		assertEquals(ConfigurationActivity.class.getName(),
				click(menu, view(menu, "btnOption")).getComponent().getClassName());

		view(menu, "btnScore").performClick();
		// The ranking opens only after asynchronous work, so the test waits for a queued start and
		// peeks rather than pops while waiting.
		AppTestSupport.waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
		assertEquals(RecordActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// Taking the latest dialog before the press proves Quit shows a new one rather than an
		// earlier dialog such as the instructions.
		Dialog before = ShadowDialog.getLatestDialog();
		view(menu, "btnQuit").performClick();
		assertNotSame(before, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void instructionsShowOnEachMenuUntilDontShowAgainIsTicked() {
		// The first menu of a fresh start shows the instructions dialog, whose message is the
		// instructions_msg1 string looked up by name.
		AppTestSupport.menu();
		Dialog first = ShadowDialog.getLatestDialog();
		Context app = RuntimeEnvironment.getApplication();
		String msg = app.getString(app.getResources().getIdentifier("instructions_msg1", "string", app.getPackageName()));
		assertEquals(msg, ((TextView) first.findViewById(R.id.instructionMsg)).getText().toString());
		first.findViewById(R.id.dialogButtonOK).performClick();
		assertFalse(first.isShowing());

		// A second menu built directly shows the instructions again, since only OK was pressed,
		// without ticking the box.
		Robolectric.buildActivity(MenuActivity.class).setup();
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotSame(first, second);
		assertTrue(second.isShowing());
		((CheckBox) second.findViewById(R.id.chkShowInstructions)).setChecked(true);
		second.findViewById(R.id.dialogButtonOK).performClick();

		Robolectric.buildActivity(MenuActivity.class).setup();
		// With the box ticked the third menu shows no new dialog, so the latest one is still the
		// second.
		assertSame(second, ShadowDialog.getLatestDialog());
	}

	@Test
	public void quitDialogClosesTheMenuOnlyOnOkAndOpensTheSocialLinks() {
		MenuActivity menu = AppTestSupport.menu();
		view(menu, "btnQuit").performClick();
		Dialog quit = ShadowDialog.getLatestDialog();
		// NOK closes the quit dialog but leaves the menu running.
		quit.findViewById(R.id.dialogButtonNOK).performClick();
		assertFalse(quit.isShowing());
		assertFalse(menu.isFinishing());

		// Back is consumed by the menu, which returns true and raises a fresh quit dialog.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog back = ShadowDialog.getLatestDialog();
		assertNotSame(quit, back);
		assertTrue(back.isShowing());
		// Each social button opens its link from the configuration without closing the dialog or
		// the menu.
		assertView(click(menu, back.findViewById(R.id.dialogButtonGP)), property("game.url.googleplay"));
		assertView(click(menu, back.findViewById(R.id.dialogButtonFB)), property("game.url.facebook"));
		assertView(click(menu, back.findViewById(R.id.dialogButtonTwitter)), property("game.url.twitter"));
		assertTrue(back.isShowing());
		assertFalse(menu.isFinishing());

		// Only OK finishes the menu.
		back.findViewById(R.id.dialogButtonOK).performClick();
		assertFalse(back.isShowing());
		assertTrue(menu.isFinishing());
	}

	private static ConfigurationActivity options(MenuActivity menu) {
		// The null argument takes the place of the pressed view; the options screen is then opened
		// from the started intent.
		menu.onOptions(null);
		return (ConfigurationActivity) AppTestSupport.next(menu);
	}

	/** Options' OK on the language at {@code position}: the locale is set and the questions are reloaded. */
	private static void chooseLanguage(MenuActivity menu, int position) {
		ConfigurationActivity options = options(menu);
		Spinner languages = options.findViewById(R.id.spinnerLanguages);
		// Two languages are listed, English first; the one selected on entry must be the other, so
		// the chosen position always switches language.
		assertEquals(2, languages.getCount());
		assertEquals("English", languages.getItemAtPosition(0));
		assertEquals("Español", languages.getItemAtPosition(1));
		assertEquals(1 - position, languages.getSelectedItemPosition());
		// Setting the level count to -1 first lets the check below show that OK reloaded the
		// questions, which sets it back to 9.
		Configuration.getInstance().setNumberLevels(-1);
		languages.setSelection(position);
		view(options, "btnOk").performClick();
		assertEquals(9, Configuration.getInstance().getNumberLevels());
		// The applied toast and the finishing screen confirm that OK went through.
		assertEquals(options.getString(R.string.configuration_applied), ShadowToast.getTextOfLatestToast());
		assertTrue(options.isFinishing());
	}

	/** The level list's row {@code level} pressed and its dialog accepted: the question screen it opens. */
	private static QuestionActivity playLevel(Activity levels, int level) {
		ListView list = levels.findViewById(R.id.lvLevels);
		// Builds the row view at position level and clicks it with that value as both position and
		// id.
		list.performItemClick(list.getAdapter().getView(level, null, list), level, level);
		AppTestSupport.idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		return (QuestionActivity) AppTestSupport.next(levels);
	}

	/** A menu opened now: its Play button, and the question that Choose level shows for level 1. */
	private static String[] menuAndLevelOne() {
		// Built directly, not through the load, so its text comes from the resources of the locale
		// just set.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		String play = ((Button) view(menu, "btnStart")).getText().toString();
		// Choose level lets row 1 be picked directly; the question label is read once its screen
		// is open.
		menu.onChooseLevel(null);
		QuestionActivity question = playLevel(AppTestSupport.next(menu), 1);
		return new String[] {play, ((TextView) question.findViewById(R.id.lblQuestion)).getText().toString()};
	}

	private static List<String> levelOneQuestions(String file) throws IOException {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(file)) {
			// Collects the quest text of each level 1 entry whose header is empty, up to the next
			// tag; entries of other levels or with a header are not matched.
			Matcher m = Pattern.compile("level=\"1\">\\s*<header></header>\\s*<quest>([^<]*)")
					.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			List<String> questions = new ArrayList<>();
			while (m.find()) {
				questions.add(m.group(1));
			}
			return questions;
		}
	}

	@Test
	public void optionsLanguageShowsMenusAndQuestionsInSpanishAndBackInEnglish() throws IOException {
		MenuActivity menu = AppTestSupport.menu();
		// Spanish is position 1; the check inside chooseLanguage needs English selected before it.
		chooseLanguage(menu, 1);
		assertEquals("es", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
		String[] spanish = menuAndLevelOne();
		assertEquals("Jugar", spanish[0]);
		// The shown question must be one of the level 1 questions of the Spanish file; the
		// assertion message shows it when it is not.
		assertTrue(spanish[1], levelOneQuestions("questions_0_es.xml").contains(spanish[1]));

		// Back to English, checked against the default questions file.
		chooseLanguage(menu, 0);
		String[] english = menuAndLevelOne();
		assertEquals("Play", english[0]);
		assertTrue(english[1], levelOneQuestions("questions_0.xml").contains(english[1]));
	}

	@Test
	public void optionsResetNicknameForgetsNicknameAndUid() {
		MenuActivity menu = AppTestSupport.menu();
		SharedPreferences prefs = menu.getSharedPreferences(Configuration.SHARED_PRIVATE_CONFIGURATION, Context.MODE_PRIVATE);
		// The nickname is stored both in preferences and in the singleton, so the reset has both
		// copies to clear.
		prefs.edit().putString(Configuration.CATALOG_NICKNAME, "player1").commit();
		Configuration.getInstance().setNickName("player1");
		// The uid before the reset, compared afterwards.
		String uid = Configuration.getInstance().getUid();

		ConfigurationActivity options = options(menu);
		CheckBox reset = options.findViewById(R.id.resetNicknameCheckBox);
		// The reset checkbox label carries the current nickname in parentheses.
		assertTrue(reset.getText().toString().contains("(player1)"));
		reset.setChecked(true);
		view(options, "btnOk").performClick();

		assertNull(Configuration.getInstance().getNickName());
		assertNull(prefs.getString(Configuration.CATALOG_NICKNAME, null));
		assertNotNull(Configuration.getInstance().getUid());
		// Resetting drops the nickname from both places and replaces the uid with a new one, which
		// is also saved in preferences.
		assertFalse(uid.equals(Configuration.getInstance().getUid()));
		assertEquals(Configuration.getInstance().getUid(), prefs.getString(Configuration.CATALOG_UID, null));
		assertTrue(options.isFinishing());
	}

	@Test
	public void optionsCancelLicensesAndLinks() {
		MenuActivity menu = AppTestSupport.menu();
		ConfigurationActivity options = options(menu);
		assertEquals(LicenseGeneralActivity.class.getName(),
				click(options, view(options, "btnLicenses")).getComponent().getClassName());
		// The page and more-apps buttons each open a fixed link through ACTION_VIEW.
		assertView(click(options, view(options, "btnFacebook")), "https://www.facebook.com/pages/Example-Page/000000000000000");
		assertView(click(options, view(options, "btnMoreApp")), "https://play.google.com/store/apps/developer?id=Example+Developer");
		// The four other-games handlers, called with a null view, open store links by package
		// name.
		options.onGameSoccer(null);
		assertView(shadowOf(options).getNextStartedActivity(), "market://details?id=es.av.quizSoccer.activity");
		options.onGameKits(null);
		assertView(shadowOf(options).getNextStartedActivity(), "market://details?id=es.av.quizKit.activity");
		options.onGamePlayers(null);
		assertView(shadowOf(options).getNextStartedActivity(), "market://details?id=es.av.quizPlayers.activity");
		options.onGameFlags(null);
		assertView(shadowOf(options).getNextStartedActivity(), "market://details?id=es.av.quizFlags.activity");

		// Cancel finishes options with no toast recorded in this test, so the applied message
		// never appeared.
		options.findViewById(R.id.btnCancel).performClick();
		assertTrue(options.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void licenceListShowsTheNamesAndOpensTheMatchingUrl() {
		MenuActivity menu = AppTestSupport.menu();
		ConfigurationActivity options = options(menu);
		options.onLicenses(null);
		LicenseGeneralActivity licences = (LicenseGeneralActivity) AppTestSupport.next(options);
		ListView list = licences.findViewById(R.id.lvLicenses);
		// The list must match the two resource arrays by index: row i shows names[i] and opens
		// urls[i].
		String[] names = licences.getResources().getStringArray(R.array.license_name_list);
		String[] urls = licences.getResources().getStringArray(R.array.license_url_list);
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.lblDescription)).getText().toString());
			// performItemClick runs the list's listener, which queues the url intent read right
			// after.
			list.performItemClick(row, i, i);
			assertView(shadowOf(licences).getNextStartedActivity(), urls[i]);
		}
	}

	@Test
	public void successDialogLicenceLinkShowsTheImageLicence() {
		MenuActivity menu = AppTestSupport.menu();
		// Start, with a null view, opens the level list without the chooseLevel extra.
		menu.onStart(null);
		// Row 0's question must be an AleatoryImageInFolderQuestion, as the cast below requires.
		QuestionActivity question = playLevel(AppTestSupport.next(menu), 0);

		AleatoryImageInFolderQuestion quest = (AleatoryImageInFolderQuestion) Game.getInstance().getCurrentQuestion();
		// The correct option's text is the image file name the licence is looked up by.
		int correct = quest.getOptionList().getCorrectOption().getId();
		String fileName = quest.getOptionList().getCorrectOption().getText();
		// The four answer buttons carry their option id as tag; only the one matching the correct
		// id is pressed.
		for (int i = 1; i <= 4; i++) {
			Button b = (Button) view(question, "btnOption" + i);
			if (Integer.valueOf(correct).equals(b.getTag())) {
				b.performClick();
			}
		}
		// One second on the looper's clock lets the work the answer scheduled show the success
		// dialog.
		AppTestSupport.advance(1);
		Dialog success = ShadowDialog.getLatestDialog();
		// The licence link in the success dialog starts LicenseActivity with the License as a
		// serializable extra.
		success.findViewById(R.id.licenseContentInfo).performClick();
		Intent intent = shadowOf(question).getNextStartedActivity();
		assertEquals(LicenseActivity.class.getName(), intent.getComponent().getClassName());
		License license = (License) intent.getSerializableExtra(LicenseActivity.BUNDLE_LICENSE);
		assertEquals(fileName, license.getFileName());

		// Built from that same intent so the screen reads the extra just checked.
		LicenseActivity screen = Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
		ImageView img = screen.findViewById(R.id.currentImageComplete);
		int drawable = screen.getResources().getIdentifier(fileName, "drawable", screen.getPackageName());
		// The full image must come from the drawable named after the file.
		assertEquals(drawable, shadowOf(img.getDrawable()).getCreatedFromResId());
		assertEquals("CC0 1.0", ((TextView) screen.findViewById(R.id.licenseTypeText)).getText().toString());
		assertEquals("Placeholder image, CC0", ((TextView) screen.findViewById(R.id.licenseAttributionText)).getText().toString());

		WebView web = screen.findViewById(R.id.moreInfoWebView);
		// The web view stays hidden until the information button is pressed, then loads html
		// containing the licence's html info.
		assertEquals(View.GONE, web.getVisibility());
		view(screen, "dialogLicenseInformation").performClick();
		AppTestSupport.idle();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(license.getHtmlInfo()));

		// OK closes the licence screen.
		screen.findViewById(R.id.dialogButtonOK).performClick();
		assertTrue(screen.isFinishing());
	}
}
