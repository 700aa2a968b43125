/*
 * Robolectric tests for the nickname entry screen, the menu's ranking screen, the server's
 * signature check and the ranking shown at the end of a game. Each test begins with
 * AppTestSupport.start, menu or launch, then drives the screens by clicking views and waiting on
 * asynchronous replies with AppTestSupport.waitUntil. Scores and nicknames are seeded directly
 * through the ServerDroidSecureCtrl singleton before a screen asks for them. Stored state is
 * checked in the Configuration singleton and in the PRIVATE_CONFIG shared preferences. The helpers
 * near the end type a nickname and press btnNow, open the ranking from the menu, and play one
 * right answer in level 0.
 */
package es.av.quizPlatform;

import static es.av.quizPlatform.AppTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.av.quizPlatform.activity.MenuActivity;
import es.av.quizPlatform.activity.NickNameActivity;
import es.av.quizPlatform.activity.QuestionActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.activity.RecordActivity;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.ctrl.ServerDroidSecureCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.fenvomex.crypto.CryptUtil;
import es.fenvomex.games.remote.QuizGameError;
import es.fenvomex.games.remote.QuizSecureServer;
import es.fenvomex.games.remote.RequestRegisterNickName;
import es.fenvomex.games.remote.ServiceAuth;

@RunWith(RobolectricTestRunner.class)
public class NicknameRankingTest {

	/**
	 * Game id used for every score or nickname that the tests seed or read back through the server
	 * control.
	 */
	private static final String GAME = "sportplayer15";

	@Test
	public void nicknameScreenRejectsEmptyShortAndLongNicknames() {
		Activity nick = AppTestSupport.start();
		assertTrue(nick instanceof NickNameActivity);
		// The app name is looked up by resource name at run time, and the welcome line must
		// contain it.
		assertTrue(text(nick, R.id.welcomeText).contains(nick.getString(nick.getResources().getIdentifier("app_name", "string", nick.getPackageName()))));

		// Each rejected nickname leaves an error on the field and starts no screen. "Four" (4
		// characters) and "Thirteen_char" (13) fail on length, while "Rival" (5) and
		// "Champion2015" (12) get past this check in later tests.
		assertEquals(nick.getString(R.string.error_empty_nickname), tryNickname(nick, ""));
		assertEquals(nick.getString(R.string.error_length_nickname), tryNickname(nick, "Four"));
		assertEquals(nick.getString(R.string.error_length_nickname), tryNickname(nick, "Thirteen_char"));
		assertNull(shadowOf(nick).getNextStartedActivity());
	}

	@Test
	public void freeNicknameIsRegisteredStoredAndOpensTheMenu() {
		Activity nick = AppTestSupport.start();
		submit(nick, "Champion2015");
		// Registration replies asynchronously, so the test waits until the screen finishes before
		// checking what was stored.
		AppTestSupport.waitUntil(nick::isFinishing);

		assertTrue(AppTestSupport.next(nick) instanceof MenuActivity);
		assertEquals("Champion2015", Configuration.getInstance().getNickName());
		// The nickname is kept both in the Configuration singleton and under CATALOG_NICKNAME in
		// the preferences file.
		assertEquals("Champion2015", prefs().getString("CATALOG_NICKNAME", null));
		// Registering the same nickname again under another user, "es-1", returns code 2. The next
		// test shows this is the code the screen reports as error_nickname_code_2.
		assertEquals(Integer.valueOf(2), ServerDroidSecureCtrl.getInstance().registerNickName(GAME, "es-1", "Champion2015"));
	}

	@Test
	public void nicknameHeldByAnotherUserShowsCode2() {
		Activity nick = AppTestSupport.start();
		// Rival is taken by user es-1 before the app's own user submits it.
		ServerDroidSecureCtrl.getInstance().registerNickName(GAME, "es-1", "Rival");
		submit(nick, "Rival");
		EditText field = nick.findViewById(R.id.nickname);
		// The error is set only once the server's reply arrives, so the test polls for it.
		AppTestSupport.waitUntil(() -> field.getError() != null);

		assertEquals(nick.getString(nick.getResources().getIdentifier("error_nickname_code_2", "string", nick.getPackageName())), field.getError().toString());
		assertFalse(nick.isFinishing());
		// A refused nickname is not stored and the screen stays open.
		assertNull(Configuration.getInstance().getNickName());
	}

	@Test
	public void laterOpensTheMenuWithoutNickname() {
		Activity nick = AppTestSupport.start();
		view(nick, "btnLater").performClick();
		Activity menu = AppTestSupport.next(nick);
		assertTrue(menu instanceof MenuActivity);
		assertNull(Configuration.getInstance().getNickName());
		// Later skips registration entirely, so neither store receives a nickname.
		assertNull(prefs().getString("CATALOG_NICKNAME", null));
	}

	@Test
	public void menuScoreListsTheRankingWithThePlayersRowsMarked() {
		Activity menu = AppTestSupport.menu();
		String uid = Configuration.getInstance().getUid();
		// getScorePosition posts a score for a user: Rival at 30 and this device's uid, as "Me",
		// at 10. The list then puts Rival first at position 1 and Me second.
		ServerDroidSecureCtrl.getInstance().getScorePosition(GAME, "es-1", "Rival", 30);
		ServerDroidSecureCtrl.getInstance().getScorePosition(GAME, uid, "Me", 10);

		Activity records = openScore(menu);
		assertEquals(records.getString(R.string.records), text(records, R.id.headerText));
		// The cancel button is hidden when the ranking is opened from the menu but visible after a
		// game (see the end-of-game test).
		assertEquals(View.GONE, records.findViewById(R.id.btnCancel).getVisibility());
		ListView list = records.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());

		View rival = list.getAdapter().getView(0, null, list);
		assertEquals("1", text(rival, R.id.position));
		assertEquals("Rival", text(rival, R.id.nickname));
		assertEquals("30", text(rival, R.id.score));
		// Only the row whose user is this device's uid is painted red.
		assertNotEquals(Color.RED, background(rival));
		// Rival's row gets a bitmap icon 20 px wide, while the player's row uses the ic_world
		// drawable.
		assertEquals(20, ((BitmapDrawable) ((ImageView) rival.findViewById(R.id.iconCountry)).getDrawable()).getBitmap().getWidth());

		View mine = list.getAdapter().getView(1, null, list);
		assertEquals("Me", text(mine, R.id.nickname));
		assertEquals(Color.RED, background(mine));
		assertEquals(R.drawable.ic_world, shadowOf(((ImageView) mine.findViewById(R.id.iconCountry)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void menuScoreWithoutNetworkToastsAndOpensNoRanking() {
		Activity menu = AppTestSupport.menu();
		noNetwork();
		view(menu, "btnScore").performClick();
		// Lets the click handler run on the main looper before the toast is read.
		AppTestSupport.idle();

		assertEquals(menu.getString(R.string.error_general_connection), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	/** A server holding another key refuses the client's calls; the failure's message takes the list's place. */
	@Test
	public void serverFailureShowsItsMessageInsteadOfTheRanking() throws Exception {
		Activity menu = AppTestSupport.menu();
		// The server singleton sits in a private static field named instance, so reflection swaps
		// it; passing null to set works because the field is static.
		Field server = QuizSecureServer.class.getDeclaredField("instance");
		server.setAccessible(true);
		server.set(null, new QuizSecureServer("another-key-1234".getBytes(Charset.forName("UTF-8"))));

		Activity records = openScore(menu);
		// The list is hidden and the error view shown in its place.
		assertEquals(View.GONE, records.findViewById(R.id.listview).getVisibility());
		assertEquals(View.VISIBLE, records.findViewById(R.id.errorText).getVisibility());
		// The error text carries the numeric ERR_AUTH_FAIL code.
		assertTrue(text(records, R.id.errorText).contains(String.valueOf(QuizGameError.ERR_AUTH_FAIL)));
	}

	@Test
	public void signatureUnderAnotherKeyIsRefused() {
		AppTestSupport.launch();
		QuizSecureServer server = QuizSecureServer.getInstance();
		// A random 16-byte call is authenticated by the server, then signed as a MAC over auth
		// followed by call, but under a different key. The server must reject it with
		// ERR_AUTH_FAIL.
		byte call[] = CryptUtil.random(16);
		byte auth[] = server.authenticate(call);
		byte sign[] = CryptUtil.doMac("another-key-1234".getBytes(Charset.forName("UTF-8")), CryptUtil.concat(auth, call));
		RequestRegisterNickName request = new RequestRegisterNickName();
		request.gameId = GAME;
		request.userId = "es-1";
		request.nickName = "Intruder";
		try {
			server.registerNickName(request, new ServiceAuth(auth, call, sign));
			// Reached only if registerNickName returned without throwing.
			fail("accepted");
		} catch (QuizGameError e) {
			assertEquals(QuizGameError.ERR_AUTH_FAIL, e.getResult());
		}
	}

	/** One right answer (5 points), then the level's time runs out. */
	@Test
	public void endOfGameSendsTheScoreAndShowsBestAndCurrentWorldPosition() {
		Activity nick = AppTestSupport.start();
		submit(nick, "Champion2015");
		AppTestSupport.waitUntil(nick::isFinishing);
		Activity menu = AppTestSupport.next(nick);
		String uid = Configuration.getInstance().getUid();
		// The player is seeded at 50 and Rival at 30. After a game worth 5, the best score ranks
		// first and the new one third (50, 30, 5).
		ServerDroidSecureCtrl.getInstance().getScorePosition(GAME, uid, "Champion2015", 50);
		ServerDroidSecureCtrl.getInstance().getScorePosition(GAME, "es-1", "Rival", 30);

		QuestionActivity game = startLevelZero(menu);
		answerCorrectly(game);
		// Running the main looper past the level's whole time makes the game end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Game.getInstance().getSecondsInLevel() + 1));
		// The end dialog is recognised by its ranking view, which is filled only after the server
		// answers.
		AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bestWorldRankingText) != null);

		Dialog end = ShadowDialog.getLatestDialog();
		assertEquals(5, Game.getInstance().getScore());
		assertEquals("1", ((TextView) end.findViewById(R.id.bestWorldRankingText)).getText().toString());
		assertEquals("3", ((TextView) end.findViewById(R.id.worldRankingTxt)).getText().toString());
		// After the game, the list the control returns holds three entries.
		assertEquals(3, ServerDroidSecureCtrl.getInstance().getScorePosition(GAME, uid, "Champion2015", 0).size());

		// Play again on the end dialog opens the ranking with the end_game header and the cancel
		// button shown.
		end.findViewById(R.id.btnPlay).performClick();
		Activity records = AppTestSupport.next(game);
		assertTrue(records instanceof RecordActivity);
		assertEquals(records.getString(R.string.end_game), text(records, R.id.headerText));
		assertEquals(View.VISIBLE, records.findViewById(R.id.btnCancel).getVisibility());
	}

	/**
	 * Start, the first row of the level list, then the positive button of the level's confirm
	 * dialog; the question screen is the activity the level list started.
	 */
	private static QuestionActivity startLevelZero(Activity menu) {
		view(menu, "btnStart").performClick();
		Activity levels = AppTestSupport.next(menu);
		ListView list = levels.findViewById(R.id.lvLevels);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		return (QuestionActivity) AppTestSupport.next(levels);
	}

	/**
	 * Finds the id of the right option in the current question, then clicks the option button
	 * tagged with that id.
	 */
	private static void answerCorrectly(QuestionActivity game) {
		AleatoryImageInFolderQuestion question = (AleatoryImageInFolderQuestion) Game.getInstance().getCurrentQuestion();
		Integer correct = null;
		for (Option option : question.getOptionList()) {
			if (option.isCorrect()) {
				correct = option.getId();
			}
		}
		for (int i = 1; i <= 4; i++) {
			View button = view(game, "btnOption" + i);
			if (correct.equals(button.getTag())) {
				button.performClick();
			}
		}
		// One second is advanced so the green highlight of a right answer passes and the success
		// dialog appears; its OK is then pressed.
		AppTestSupport.advance(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
		AppTestSupport.idle();
	}

	private static Activity openScore(Activity menu) {
		view(menu, "btnScore").performClick();
		// The ranking screen starts only after the score request completes, so the test peeks
		// without consuming, then takes it with next.
		AppTestSupport.waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
		return AppTestSupport.next(menu);
	}

	private static String tryNickname(Activity nick, String nickname) {
		submit(nick, nickname);
		return ((EditText) nick.findViewById(R.id.nickname)).getError().toString();
	}

	private static void submit(Activity nick, String nickname) {
		((EditText) nick.findViewById(R.id.nickname)).setText(nickname);
		view(nick, "btnNow").performClick();
	}

	private static void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * The preferences file in which the app keeps the CATALOG_NICKNAME key.
	 */
	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PRIVATE_CONFIG", Context.MODE_PRIVATE);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Returns 0 when the row has no plain color background, so a row without one never equals
	 * Color.RED.
	 */
	private static int background(View row) {
		return row.getBackground() instanceof ColorDrawable ? ((ColorDrawable) row.getBackground()).getColor() : 0;
	}
}
