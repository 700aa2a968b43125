/*
 * Robolectric tests of the play loop: the level list, the countdown, right and wrong answers, the
 * quit dialog, passing a level or the last one, training a single chosen level, and the premium
 * gate. The helpers chain together: menuButton goes from the launched app through Start or Choose
 * level to LevelActivity, tap and press click a row or dialog button and then idle the main
 * looper, and playScreen confirms level 0 and returns the controller so a test can pause and
 * resume the question screen. The tests read and also change the Game and Configuration singletons
 * directly, for example moving the current level or presetting a level's success count.
 * AppTestSupport.advance moves the clock that the game timer counts against.
 */
package es.av.quizPlatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import es.av.quizPlatform.activity.AleatoryImageInFolderFragment;
import es.av.quizPlatform.activity.LevelActivity;
import es.av.quizPlatform.activity.LicenseActivity;
import es.av.quizPlatform.activity.MenuActivity;
import es.av.quizPlatform.activity.PremiumActivity;
import es.av.quizPlatform.activity.QuestionActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.License;
import es.av.quizPlatform.base.MultipleTextChoiceQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.base.OptionList;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.base.QuestionList;
import es.av.quizPlatform.ctrl.QuestionsCtrl;
import es.av.quizPlatform.ctrl.ThreadCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;

@RunWith(RobolectricTestRunner.class)
public class PlayLoopTest {

	@Test
	public void playInOrderListsTheLevelsAndOpensTheCurrentOne() {
		Activity levels = menuButton(AppTestSupport.launch(), false);
		ListView list = levels.findViewById(R.id.lvLevels);
		// Nine levels are listed, numbered 0 to 8; the last is passed in a later test.
		assertEquals(9, list.getAdapter().getCount());
		View row0 = row(list, 0);
		View row1 = row(list, 1);
		assertEquals("Level 0", text(row0, R.id.lblLevel));
		assertEquals("Who is this F1 driver?", text(row0, R.id.lblDescription));
		assertEquals("Sports trivia", text(row1, R.id.lblDescription));
		// In play-in-order mode only the current level shows the open lock and is selected.
		assertEquals(R.drawable.lock_open, icon(row0));
		assertNotEquals(R.drawable.lock_open, icon(row1));
		assertTrue(row0.isSelected());
		assertFalse(row1.isSelected());

		// Tapping row 3 still asks about Level 0: in this mode any row offers the current level.
		AlertDialog ask = tap(list, 3);
		assertEquals("Level 0", shadowOf(ask).getTitle().toString());
		assertEquals("Who is this F1 driver?", shadowOf(ask).getMessage().toString());
		press(ask, DialogInterface.BUTTON_POSITIVE);
		assertTrue(levels.isFinishing());
		QuestionActivity game = (QuestionActivity) AppTestSupport.next(levels);
		// Confirming finishes the level list and opens the question screen on level 0, with an
		// image question fragment.
		assertEquals(0, Game.getInstance().getCurrentQuestion().getLevel());
		assertTrue(game.getSupportFragmentManager().findFragmentByTag(QuestionActivity.FRAGMENT_GAME) instanceof AleatoryImageInFolderFragment);
	}

	@Test
	public void secondsCountDownAndRunningOutEndsTheGame() {
		ActivityController<? extends Activity> screen = playScreen();
		QuestionActivity game = (QuestionActivity) screen.get();
		// A level starts with 60 seconds, score 0 and 3 lives.
		AppTestSupport.waitUntil(() -> "60".equals(text(game, R.id.seconds)));
		assertEquals("0", text(game, R.id.score));
		assertEquals("3", text(game, R.id.lifes));
		AppTestSupport.advance(5);
		AppTestSupport.waitUntil(() -> "55".equals(text(game, R.id.seconds)));
		// Leaving the app stops the clock; coming back runs it on from where it stood
		screen.pause().stop();
		// None of the 100 seconds spent stopped is counted: 55 goes to 52 after 3 more seconds of
		// play.
		AppTestSupport.advance(100);
		screen.restart().resume();
		AppTestSupport.advance(3);
		AppTestSupport.waitUntil(() -> "52".equals(text(game, R.id.seconds)));
		// The 53 seconds left run out, and the end dialog follows.
		AppTestSupport.advance(53);
		waitForEndDialog();
	}

	@Test
	public void rightAnswerShowsTheSuccessDialogThenTheNextQuestion() {
		QuestionActivity game = play();
		Fragment first = game.getSupportFragmentManager().findFragmentByTag(QuestionActivity.FRAGMENT_GAME);
		// The right option is read before answering, because the answer replaces the question.
		Option right = options().getCorrectOption();
		answer(game, true);
		Dialog success = ShadowDialog.getLatestDialog();
		// The success dialog names the option through the string resource whose name is the
		// option's text.
		assertEquals(name(right.getText()), text(success, R.id.informationName));
		assertNotNull(((ImageView) success.findViewById(R.id.currentImageComplete)).getDrawable());

		success.findViewById(R.id.licenseContentInfo).performClick();
		Intent licence = shadowOf(game).getNextStartedActivity();
		assertEquals(LicenseActivity.class.getName(), licence.getComponent().getClassName());
		// The license passed to LicenseActivity carries the option's text as its file name.
		assertEquals(right.getText(), ((License) licence.getSerializableExtra(LicenseActivity.BUNDLE_LICENSE)).getFileName());

		success.findViewById(R.id.dialogButtonOK).performClick();
		AppTestSupport.idle();
		assertFalse(success.isShowing());
		// A right answer is worth 5 points and counts one success in the current level.
		assertEquals(5, Game.getInstance().getScore());
		assertEquals(1, Game.getInstance().getCurrentLevel().getNumberOfSuccess());
		// A new fragment holds the next question, and it offers a right answer again.
		assertNotSame(first, game.getSupportFragmentManager().findFragmentByTag(QuestionActivity.FRAGMENT_GAME));
		assertNotNull(button(game, true));
	}

	@Test
	public void wrongAnswerCostsALifeAndTheLastLifeEndsTheGame() {
		QuestionActivity game = play();
		answer(game, false);
		// A wrong answer takes one life (3 to 2) and shows no dialog.
		assertEquals(2, Game.getInstance().getLifes());
		AppTestSupport.waitUntil(() -> "2".equals(text(game, R.id.lifes)));
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		answer(game, false);
		answer(game, false);
		// The third wrong answer leaves 0 lives and ends the game.
		assertEquals(0, Game.getInstance().getLifes());
		waitForEndDialog();
	}

	/**
	 * The timer thread is held in ThreadCtrl while the quit dialog is open. No, or closing the
	 * dialog with back, goes on without charging the dialog's time, even after leaving the app with
	 * the dialog open.
	 */
	@Test
	public void backAsksToQuitWithTheClockStoppedNoGoesOnYesLeaves() {
		ActivityController<? extends Activity> screen = playScreen();
		QuestionActivity game = (QuestionActivity) screen.get();
		AppTestSupport.advance(5);
		AppTestSupport.waitUntil(() -> "55".equals(text(game, R.id.seconds)));

		back(game);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to leave the game?", shadowOf(quit).getMessage().toString());
		assertFalse(game.isFinishing());
		// Waits until the timer thread is blocked in ThreadCtrl, so the 120 seconds advanced next
		// cannot be charged.
		AppTestSupport.waitUntil(PlayLoopTest::timerHeld);
		AppTestSupport.advance(120);
		assertEquals("55", text(game, R.id.seconds));
		assertTrue(quit.isShowing());

		// No resumes the clock from 55: three more seconds show 52.
		press(quit, DialogInterface.BUTTON_NEGATIVE);
		AppTestSupport.advance(3);
		AppTestSupport.waitUntil(() -> "52".equals(text(game, R.id.seconds)));
		assertFalse(game.isFinishing());

		back(game);
		// Closing the dialog with back also resumes: 52 goes to 50.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		AppTestSupport.advance(2);
		AppTestSupport.waitUntil(() -> "50".equals(text(game, R.id.seconds)));

		// 4 seconds take 50 to 46. The dialog then stays open through 30 seconds in the
		// background, and only the 2 seconds after it closes count: 46 goes to 44.
		AppTestSupport.advance(4);
		back(game);
		screen.pause().stop();
		AppTestSupport.advance(30);
		screen.restart().resume();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		AppTestSupport.advance(2);
		AppTestSupport.waitUntil(() -> "44".equals(text(game, R.id.seconds)));

		back(game);
		// Yes finishes the question screen.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void tenRightAnswersGrantTheLevelAndCarryTheTimeLeftToTheNext() {
		QuestionActivity game = play();
		// Ten right answers pass level 0. The 7 seconds before the tenth answer are the only time
		// spent outside the answers' green seconds.
		for (int i = 0; i < 10; i++) {
			if (i == 9) {
				AppTestSupport.advance(7);
			}
			answer(game, true);
			if (i == 9) {
				// the time the last success dialog stays open is not charged
				AppTestSupport.advance(5);
			}
			ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
			AppTestSupport.idle();
		}
		Dialog granted = ShadowDialog.getLatestDialog();
		assertEquals("Level 0 passed!", shadowOf(granted).getTitle().toString());
		assertEquals("+60 seconds for the next level", text(granted, R.id.informationName));
		Button ok = granted.findViewById(R.id.dialogButtonOK);
		// The granted dialog's OK appears only once its count is done.
		AppTestSupport.waitUntil(() -> ok.getVisibility() == View.VISIBLE);
		// 60 s less the 7 waited and the green second of each of the ten answers
		assertEquals(new HashSet<>(Arrays.asList("Time points: 43", "Level points: 20")),
				new HashSet<>(Arrays.asList(text(granted, R.id.lblExtraPointsTime), text(granted, R.id.lblExtraPointsLevel))));

		ok.performClick();
		AppTestSupport.idle();
		assertTrue(game.isFinishing());
		// 10 answers × 5 = 50, plus 20 level points and 43 time points, gives 113, the score the
		// next level shows.
		assertEquals(50 + 20 + 43, Game.getInstance().getScore());
		Activity levels = AppTestSupport.next(game);
		ListView list = levels.findViewById(R.id.lvLevels);
		// Level 1 is now open and selected, and level 2 stays locked.
		assertEquals(R.drawable.lock_open, icon(row(list, 1)));
		assertTrue(row(list, 1).isSelected());
		assertNotEquals(R.drawable.lock_open, icon(row(list, 2)));
		AlertDialog ask = tap(list, 1);
		assertEquals("Level 1", shadowOf(ask).getTitle().toString());
		press(ask, DialogInterface.BUTTON_POSITIVE);
		QuestionActivity next = (QuestionActivity) AppTestSupport.next(levels);
		assertEquals(1, Game.getInstance().getCurrentQuestion().getLevel());
		// Level 1 starts with the 43 seconds left plus 60: 103.
		AppTestSupport.waitUntil(() -> "103".equals(text(next, R.id.seconds)));
		assertEquals("113", text(next, R.id.score));
	}

	/** A level of three questions: once each has come up, a repeat is picked instead of none. */
	@Test
	public void aLevelOfFewQuestionsGoesOnOnceEachHasComeUp() throws InterruptedException {
		AppTestSupport.launch();
		QuestionList level = AppTestSupport.levelQuestions(1);
		// The level's list is cut to its first three questions before the control is reset, so a
		// fourth pick must come up with a repeat.
		level.subList(3, level.size()).clear();
		QuestionsCtrl.getInstance().reset();
		// Picks run on their own thread so a pick that never returns fails the test after 10
		// seconds instead of hanging it. Being a daemon, the thread does not keep the JVM alive.
		Thread picks = new Thread(() -> {
			for (int i = 0; i < 4; i++) {
				QuestionsCtrl.getInstance().getAleatoryQuestion(1);
			}
		});
		picks.setDaemon(true);
		picks.start();
		picks.join(10000);
		assertFalse("the fourth pick never ends", picks.isAlive());
	}

	@Test
	public void passingTheLastLevelCongratulatesAndEndsTheGame() {
		Activity levels = menuButton(AppTestSupport.launch(), false);
		// Eight calls to nextLevel move the current level from 0 to 8, so tapping row 0 offers
		// Level 8.
		for (int i = 0; i < 8; i++) {
			Game.getInstance().nextLevel(0);
		}
		AlertDialog ask = tap(levels.findViewById(R.id.lvLevels), 0);
		assertEquals("Level 8", shadowOf(ask).getTitle().toString());
		press(ask, DialogInterface.BUTTON_POSITIVE);
		QuestionActivity game = (QuestionActivity) AppTestSupport.next(levels);
		// Nine successes are preset so that one more passes the level.
		Game.getInstance().getCurrentLevel().setNumberOfSuccess(9);
		// Level 8 is answered through these two views rather than option buttons. The success
		// dialog's OK then leads to the granted dialog.
		game.findViewById(R.id.viewVowel).performClick();
		game.findViewById(R.id.viewConsonant).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
		Dialog congratulations = closeGrantedDialog();
		assertEquals("End of the game", shadowOf(congratulations).getTitle().toString());
		congratulations.findViewById(R.id.dialogButtonOK).performClick();
		waitForEndDialog();
		// Passing the last level in play-in-order mode does not mark it as passed.
		assertFalse(Configuration.getInstance().isLevelPassed(8));
	}

	@Test
	public void chooseLevelStarsPassedLevelsAndPlaysTheTappedOneAlone() {
		Activity load = AppTestSupport.launch();
		// A passed level shows the star that is on; the others show it off.
		Configuration.getInstance().setLevelAsPassed(2);
		Activity levels = menuButton(load, true);
		ListView list = levels.findViewById(R.id.lvLevels);
		assertEquals(R.drawable.ic_star_on, icon(row(list, 2)));
		assertEquals(R.drawable.ic_star_off, icon(row(list, 1)));

		AlertDialog ask = tap(list, 1);
		assertEquals("Level 1", shadowOf(ask).getTitle().toString());
		assertEquals("Sports trivia", shadowOf(ask).getMessage().toString());
		press(ask, DialogInterface.BUTTON_POSITIVE);
		QuestionActivity game = (QuestionActivity) AppTestSupport.next(levels);
		assertEquals(1, Game.getInstance().getCurrentQuestion().getLevel());
		// A level picked from Choose level is played on its own.
		assertTrue(Game.getInstance().isOnlyOneLevel());

		Game.getInstance().getCurrentLevel().setNumberOfSuccess(9);
		answer(game, true);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
		Dialog congratulations = closeGrantedDialog();
		assertEquals("Training finished", shadowOf(congratulations).getTitle().toString());
		assertEquals("You finished this level: it is marked as passed.", text(congratulations, R.id.finishGame));
		// Finishing a chosen level marks it as passed.
		assertTrue(Configuration.getInstance().isLevelPassed(1));
	}

	@Test
	public void chooseLevelAsksForPremiumOnceMoreThanHalfThePassedLevels() {
		Activity load = AppTestSupport.launch();
		// With levels 0 to 3 passed, level 5 offers its normal dialog. Once level 4 is also
		// passed, tapping it asks for premium instead.
		for (int level = 0; level < 4; level++) {
			Configuration.getInstance().setLevelAsPassed(level);
		}
		Activity levels = menuButton(load, true);
		ListView list = levels.findViewById(R.id.lvLevels);
		assertEquals("Level 5", shadowOf(tap(list, 5)).getTitle().toString());

		Configuration.getInstance().setLevelAsPassed(4);
		AlertDialog premium = tap(list, 5);
		assertEquals("Premium needed", shadowOf(premium).getTitle().toString());
		press(premium, DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(levels).getNextStartedActivity();
		assertEquals(PremiumActivity.class.getName(), intent.getComponent().getClassName());
		// The premium screen gets the onlyPay extra as the string "true", and the level list
		// finishes.
		assertEquals("true", intent.getStringExtra("onlyPay"));
		assertTrue(levels.isFinishing());
	}

	/** From the launched app through the menu's Start or Choose level to LevelActivity. */
	private Activity menuButton(Activity load, boolean chooseLevel) {
		MenuActivity screen = AppTestSupport.menu(AppTestSupport.next(load));
		if (chooseLevel) {
			screen.onChooseLevel(null);
		} else {
			screen.onStart(null);
		}
		return AppTestSupport.next(screen);
	}

	private QuestionActivity play() {
		return (QuestionActivity) playScreen().get();
	}

	/** Level 0 opened from Start, with the controller that drives its screen's lifecycle. */
	private ActivityController<? extends Activity> playScreen() {
		Activity levels = menuButton(AppTestSupport.launch(), false);
		press(tap(levels.findViewById(R.id.lvLevels), 0), DialogInterface.BUTTON_POSITIVE);
		return AppTestSupport.open(levels);
	}

	private static AlertDialog tap(ListView list, int position) {
		// The position is passed as both the clicked position and the row id.
		list.performItemClick(row(list, position), position, position);
		AppTestSupport.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		AppTestSupport.idle();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.iconLock)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Finds the view under an activity, a dialog or a row, whichever the parent is.
	 */
	private static String text(Object parent, int id) {
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id)
				: parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The back key pressed and let go, as the device delivers it. */
	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppTestSupport.idle();
	}

	private static OptionList options() {
		Question q = Game.getInstance().getCurrentQuestion();
		return q instanceof AleatoryImageInFolderQuestion ? ((AleatoryImageInFolderQuestion) q).getOptionList()
				: ((MultipleTextChoiceQuestion) q).getOptionList();
	}

	/** An enabled option button whose tagged option is right (or wrong), or null. */
	private static Button button(Activity game, boolean right) {
		for (int i = 1; i <= 4; i++) {
			Button b = game.findViewById(game.getResources().getIdentifier("btnOption" + i, "id", game.getPackageName()));
			if (b != null && b.isEnabled() && b.getVisibility() == View.VISIBLE && b.getTag() instanceof Integer
					&& options().getOptionById((Integer) b.getTag()).isCorrect() == right) {
				return b;
			}
		}
		return null;
	}

	/** A right answer shows green for a second before the success dialog. */
	private static void answer(Activity game, boolean right) {
		button(game, right).performClick();
		AppTestSupport.idle();
		if (right) {
			AppTestSupport.advance(1);
		}
	}

	/**
	 * Looks the option's text up as a string resource name through the game activity held in
	 * Configuration.
	 */
	private static String name(String option) {
		Activity g = Configuration.getInstance().getActivityReferenceGame();
		return g.getString(g.getResources().getIdentifier(option, "string", g.getPackageName()));
	}

	/** Waits for the level-granted dialog's count, presses its OK and gives the dialog that follows. */
	private static Dialog closeGrantedDialog() {
		AppTestSupport.idle();
		Dialog granted = ShadowDialog.getLatestDialog();
		Button ok = granted.findViewById(R.id.dialogButtonOK);
		AppTestSupport.waitUntil(() -> ok.getVisibility() == View.VISIBLE);
		ok.performClick();
		AppTestSupport.idle();
		Dialog next = ShadowDialog.getLatestDialog();
		assertNotSame(granted, next);
		return next;
	}

	/**
	 * The end dialog is the showing one that has a btnPlay view.
	 */
	private static void waitForEndDialog() {
		AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btnPlay) != null);
	}

	/**
	 * Scans every live thread for one in WAITING state whose stack passes through
	 * ThreadCtrl.waitIfPaused.
	 */
	private static boolean timerHeld() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getState() == Thread.State.WAITING) {
				for (StackTraceElement e : t.getStackTrace()) {
					if (e.getClassName().equals(ThreadCtrl.class.getName()) && e.getMethodName().equals("waitIfPaused")) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
