/*
 * Robolectric tests that play each question type on its shipped level. Each test opens the level
 * from the menu's Choose level list, confirms the start dialog, and builds QuestionActivity from
 * the intent the level screen started. Views are looked up inside the fragment tagged
 * FRAGMENT_GAME. Options are matched to Game's current question through their tag, which holds the
 * option id. Lives start at three; wrong answers and tips lower them, and a right answer turns
 * green, with the success dialog following one second later. Native graphics mode gives real
 * bitmaps, so how much of an image is revealed is measured by counting pixels whose alpha is not
 * zero.
 */
package es.av.quizPlatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import es.av.quizPlatform.activity.MenuActivity;
import es.av.quizPlatform.activity.QuestionActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.ImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.base.MultipleTextChoiceQuestion;
import es.av.quizPlatform.base.ProgressiveImageHangmanQuestion;
import es.av.quizPlatform.base.ProgressiveImageWriteSolutionQuestion;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.util.Game;

/** Each question type played on its shipped level, opened from the menu's Choose level. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionScreensTest {

	private ActivityController<QuestionActivity> controller;
	private QuestionActivity screen;

	@After
	public void closeScreen() {
		// The null check keeps teardown from throwing when no screen was built.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void folderImageWithTextOptions() {
		// Level 0 holds the folder-image question; its image should appear in stages, not all at
		// once.
		openLevel(0);
		AleatoryImageInFolderQuestion quest = (AleatoryImageInFolderQuestion) question();
		assertImageAppearsCellByCell(quest.getImg());
		// Each button's tag is an option id, and its label must equal the game string named by
		// that option's text.
		for (int id : options()) {
			Button b = view(id);
			String name = gameText(optionText((Integer) b.getTag()));
			assertEquals(name, b.getText().toString());
		}
		Button wrong = option(false);
		// A wrong click takes one life (3 to 2), disables the button, paints it red and adds a
		// left compound drawable.
		wrong.performClick();
		assertEquals(2, Game.getInstance().getLifes());
		assertFalse(wrong.isEnabled());
		assertEquals(Color.RED, ((ColorDrawable) wrong.getBackground()).getColor());
		assertNotNull(wrong.getCompoundDrawables()[0]);
		assertGreenThenSuccess(option(true));
	}

	@Test
	public void folderImageWithImageOptions() {
		openLevel(3);
		for (int id : options()) {
			ImageView option = view(id);
			String name = gameText("result_" + optionText((Integer) option.getTag()));
			// Each image option must show the drawable named by the game string "result_<option
			// text>", compared through the resource id the drawable was created from.
			assertEquals(gameId(name, "drawable"), shadowOf(option.getDrawable()).getCreatedFromResId());
		}
		ImageView wrong = option(false);
		wrong.performClick();
		assertEquals(2, Game.getInstance().getLifes());
		assertFalse(wrong.isEnabled());
		// A wrong image option is replaced by the ic_aspa drawable.
		assertEquals(R.drawable.ic_aspa, shadowOf(wrong.getDrawable()).getCreatedFromResId());
		assertGreenThenSuccess(option(true));
	}

	@Test
	public void textChoice() {
		openLevel(1);
		playWrongThenRight();
	}

	@Test
	public void imageWithTextChoice() {
		openLevel(2);
		ImageView img = view(R.id.imgQuestion);
		// This level shows its whole image at once as a bitmap, with no staged reveal.
		assertTrue(img.getDrawable() instanceof BitmapDrawable);
		playWrongThenRight();
	}

	@Test
	public void progressiveImageWithTextChoice() {
		openLevel(4);
		assertImageAppearsCellByCell(((ImageWithMultipleTextChoiceQuestion) question()).getImage());
		playWrongThenRight();
	}

	@Test
	public void orderedChoice() {
		// Clicks option 0 and then option 2, skipping 1. The button turns red at once, but the
		// life is only taken one second later (3, then 2), and no dialog opens.
		openLevel(6);
		optionWithId(0).performClick();
		Button wrong = optionWithId(2);
		wrong.performClick();
		assertEquals(3, Game.getInstance().getLifes());
		assertEquals(Color.RED, ((ColorDrawable) wrong.getBackground()).getColor());
		AppTestSupport.advance(1);
		assertEquals(2, Game.getInstance().getLifes());
		assertNull(ShadowDialog.getLatestDialog());
		// Clicking ids 0 to 3 in order afterwards completes the question, with no further life
		// lost.
		for (int id = 0; id < 4; id++) {
			optionWithId(id).performClick();
		}
		assertSuccessShown();
		assertEquals(2, Game.getInstance().getLifes());
	}

	@Test
	public void writeTheSolution() {
		openLevel(7);
		// The letters to place are the capitalised name without spaces, cut to 14 letters.
		String letters = solutionLetters(((ProgressiveImageWriteSolutionQuestion) question()).getImage());
		List<TextView> pool = tiles(R.id.tableRowLetters1, R.id.tableRowLetters2);
		TextView notFirst = null;
		// Keeps the last pool tile whose letter differs from the answer's first letter. Placing it
		// in solution slot 0 makes the filled answer wrong.
		for (TextView t : pool) {
			if (t.getText().charAt(0) != letters.charAt(0)) {
				notFirst = t;
			}
		}
		notFirst.performClick();
		assertEquals(notFirst.getText().toString(), tiles(R.id.tableRowSolution1).get(0).getText().toString());
		// Fills the remaining slots with whatever pool tile is enabled first. A full, wrong answer
		// costs one life and opens no dialog.
		for (int i = 1; i < letters.length(); i++) {
			firstEnabled(R.id.tableRowLetters1, R.id.tableRowLetters2).performClick();
		}
		assertEquals(2, Game.getInstance().getLifes());
		assertNull(ShadowDialog.getLatestDialog());
		TextView placed;
		// Clicks placed tiles until none is clickable; firstEnabled returns null then and the loop
		// stops, with every letter back in the pool.
		while ((placed = firstEnabled(R.id.tableRowSolution1, R.id.tableRowSolution2, R.id.tableRowSolution3)) != null) {
			placed.performClick();
		}
		// Typing the right letters in order then brings the success dialog.
		for (char c : letters.toCharArray()) {
			tile(c, R.id.tableRowLetters1, R.id.tableRowLetters2).performClick();
		}
		assertSuccessShown();
	}

	@Test
	public void writeTheSolutionTipsCostALifeAndNotTheLast() {
		openLevel(7);
		String name = solutionName(((ProgressiveImageWriteSolutionQuestion) question()).getImage());
		// The vowel tip costs a life and shows only the name's vowels. For a name "ABC DE", the
		// tip would read "AE" once spaces and underscores are stripped.
		view(R.id.viewVowel).performClick();
		assertEquals(2, Game.getInstance().getLifes());
		assertEquals(name.replaceAll("[^AEIOU]", ""), tipShown());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
		// The consonant tip costs another life and shows everything except vowels and spaces,
		// "BCD" for that same name.
		view(R.id.viewConsonant).performClick();
		assertEquals(1, Game.getInstance().getLifes());
		assertEquals(name.replaceAll("[AEIOU ]", ""), tipShown());
		Dialog last = ShadowDialog.getLatestDialog();
		last.findViewById(R.id.dialogButtonOK).performClick();
		// With one life left, the tip is refused: lives stay at 1 and no new dialog replaces the
		// last one.
		view(R.id.viewVowel).performClick();
		assertEquals(1, Game.getInstance().getLifes());
		assertTrue(last == ShadowDialog.getLatestDialog());
	}

	@Test
	public void hangmanLetters() {
		openLevel(8);
		String name = solutionName(((ProgressiveImageHangmanQuestion) question()).getImage());
		char right = name.charAt(0);
		// One click on the name's first letter reveals it in every cell that holds it. For "ANNA"
		// and 'A', the count is 4 - 2 = 2 cells.
		tile(right, R.id.tableRowLetters1, R.id.tableRowLetters2, R.id.tableRowLetters3).performClick();
		int shown = 0;
		for (TextView cell : tiles(R.id.tableRowSolution1, R.id.tableRowSolution2, R.id.tableRowSolution3)) {
			shown += cell.getText().charAt(0) == right ? 1 : 0;
		}
		assertEquals(name.length() - name.replace("" + right, "").length(), shown);
		int wrong = 0;
		// Walks letters from 'A', skipping any in the name, until six wrong clicks. Each of the
		// first five shows image hangman<n>, and lives are 3 after one or two wrong clicks and 2
		// after three to five.
		for (char c = 'A'; wrong < 6; c++) {
			if (name.indexOf(c) >= 0) {
				continue;
			}
			tile(c, R.id.tableRowLetters1, R.id.tableRowLetters2, R.id.tableRowLetters3).performClick();
			wrong++;
			if (wrong < 6) {
				ImageView hangman = view(R.id.imgHangmanBig);
				assertEquals(gameId("hangman" + wrong, "drawable"), shadowOf(hangman.getDrawable()).getCreatedFromResId());
				assertEquals(wrong < 3 ? 3 : 2, Game.getInstance().getLifes());
			}
		}
		// The sixth wrong letter ends the question; the test waits until the latest dialog holds
		// btnPlay.
		AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btnPlay) != null);
	}

	@Test
	public void hangmanVowelsAndConsonants() {
		openLevel(8);
		String name = solutionName(((ProgressiveImageHangmanQuestion) question()).getImage());
		// The vowel tip costs a life and fills every vowel cell. The cells line up with the
		// letters once spaces are removed, and at least one consonant cell must still read "_".
		view(R.id.viewVowel).performClick();
		assertEquals(2, Game.getInstance().getLifes());
		String letters = name.replace(" ", "");
		List<TextView> cells = tiles(R.id.tableRowSolution1, R.id.tableRowSolution2, R.id.tableRowSolution3);
		boolean consonantHidden = false;
		for (int i = 0; i < letters.length(); i++) {
			String cell = cells.get(i).getText().toString();
			if ("AEIOU".indexOf(letters.charAt(i)) >= 0) {
				assertEquals("" + letters.charAt(i), cell);
			} else {
				consonantHidden |= cell.equals("_");
			}
		}
		assertTrue(consonantHidden);
		// The consonant tip then fills the rest, costs a second life, and finishes the question.
		view(R.id.viewConsonant).performClick();
		assertEquals(1, Game.getInstance().getLifes());
		assertSuccessShown();
	}

	/** A name whose long last word is cut on a line of its own, after the short first word. */
	@Test
	public void hangmanKeepsAShortWordBeforeALongOne() {
		MenuActivity menu = AppTestSupport.menu();
		// The image is set on every level-8 question before opening, so whichever one is drawn
		// uses it.
		for (Question q : AppTestSupport.levelQuestions(8)) {
			((ProgressiveImageHangmanQuestion) q).setImage("f1_nico_hulkenberg");
		}
		openLevel(menu, 8);
		// The first word gets row 1 with 4 cells, and the long second word gets row 2 with 9
		// cells.
		assertEquals(4, tiles(R.id.tableRowSolution1).size());
		assertEquals(9, tiles(R.id.tableRowSolution2).size());
	}

	@Test
	public void scratchImage() {
		openLevel(5);
		ImageView img = view(R.id.imgQuestion);
		Bitmap full = image(((AleatoryImageInFolderQuestion) question()).getImg());
		// The scratch view keeps the image's aspect ratio to within 0.01, and its height stays at
		// least 200 pixels below the display height.
		assertEquals((double) full.getWidth() / full.getHeight(), (double) img.getLayoutParams().width / img.getLayoutParams().height, 0.01);
		assertTrue(img.getLayoutParams().height <= screen.getWindowManager().getDefaultDisplay().getHeight() - 200);
		// The image starts fully covered. Touch-downs on a 40-pixel grid starting at 10 then
		// uncover some pixels.
		assertEquals(0, shownPixels(img));
		for (int x = 10; x < img.getLayoutParams().width; x += 40) {
			for (int y = 10; y < img.getLayoutParams().height; y += 40) {
				img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			}
		}
		assertTrue(shownPixels(img) > 0);
		option(false).performClick();
		assertEquals(2, Game.getInstance().getLifes());
		assertGreenThenSuccess(option(true));
	}

	/**
	 * Each call opens the level from the menu that AppTestSupport.menu() returns.
	 */
	private void openLevel(int level) {
		openLevel(AppTestSupport.menu(), level);
	}

	private void openLevel(MenuActivity menu, int level) {
		// Calls the menu handler directly with a null view instead of clicking.
		menu.onChooseLevel(null);
		Activity levels = AppTestSupport.next(menu);
		ListView list = levels.findViewById(R.id.lvLevels);
		list.performItemClick(list.getAdapter().getView(level, null, list), level, level);
		AppTestSupport.idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		Intent intent = shadowOf(levels).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), intent.getComponent().getClassName());
		// Clears earlier dialogs so that getLatestDialog() afterwards sees only the question
		// screen's own. The null checks in the tests rely on this.
		ShadowDialog.reset();
		// setup() runs the activity through create, start and resume with the level's intent.
		controller = Robolectric.buildActivity(QuestionActivity.class, intent).setup();
		screen = controller.get();
		AppTestSupport.idle();
		assertEquals(3, Game.getInstance().getLifes());
	}

	private Question question() {
		return Game.getInstance().getCurrentQuestion();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		// Searches the game fragment's view rather than the activity's, so every lookup assumes
		// that fragment is attached.
		return (T) screen.getSupportFragmentManager().findFragmentByTag(QuestionActivity.FRAGMENT_GAME).getView().findViewById(id);
	}

	/** The option buttons' ids, looked up by name as the fragments do. */
	private int[] options() {
		// Resolves btnOption1 to btnOption4 by name for the game's package, as the fragments do.
		int[] ids = new int[4];
		for (int i = 0; i < 4; i++) {
			ids[i] = gameId("btnOption" + (i + 1), "id");
		}
		return ids;
	}

	/**
	 * Only valid while the current question is a folder-image question; any other type fails the
	 * cast.
	 */
	private String optionText(int id) {
		return ((AleatoryImageInFolderQuestion) question()).getOptionById(id).getText();
	}

	/**
	 * Text-choice questions answer directly; every other type is read as a folder-image question.
	 */
	private boolean isCorrect(int id) {
		if (question() instanceof MultipleTextChoiceQuestion) {
			return ((MultipleTextChoiceQuestion) question()).getOptionById(id).isCorrect();
		}
		return ((AleatoryImageInFolderQuestion) question()).getOptionById(id).isCorrect();
	}

	/**
	 * Returns the first visible, enabled option whose correctness matches. Because disabled
	 * buttons are skipped, a second call for a wrong option returns a different one.
	 */
	private <T extends View> T option(boolean correct) {
		for (int id : options()) {
			T v = view(id);
			if (v.getVisibility() == View.VISIBLE && v.isEnabled() && isCorrect((Integer) v.getTag()) == correct) {
				return v;
			}
		}
		throw new AssertionError("no " + (correct ? "right" : "wrong") + " option");
	}

	private Button optionWithId(int optionId) {
		for (int id : options()) {
			Button b = view(id);
			// Comparing from the Integer side treats a button with a null tag as no match instead
			// of throwing.
			if (Integer.valueOf(optionId).equals(b.getTag())) {
				return b;
			}
		}
		throw new AssertionError("no option " + optionId);
	}

	private void playWrongThenRight() {
		option(false).performClick();
		assertEquals(2, Game.getInstance().getLifes());
		assertNull(ShadowDialog.getLatestDialog());
		assertGreenThenSuccess(option(true));
	}

	/** The right answer turns green and stays a second, with the screen free, before the success dialog. */
	private void assertGreenThenSuccess(View right) {
		// Right after the click the button is green and no dialog is up yet; the dialog only shows
		// after one second.
		right.performClick();
		assertEquals(Color.GREEN, ((ColorDrawable) right.getBackground()).getColor());
		assertNull(ShadowDialog.getLatestDialog());
		AppTestSupport.advance(1);
		assertSuccessShown();
	}

	private void assertSuccessShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		assertTrue(dialog.isShowing());
		// The success dialog is recognised by its currentImageComplete view, not just by any
		// dialog showing.
		assertNotNull("not the success dialog", dialog.findViewById(R.id.currentImageComplete));
	}

	private int gameId(String name, String type) {
		// getIdentifier returns 0 when nothing of that name and type exists in the package.
		return screen.getResources().getIdentifier(name, type, screen.getPackageName());
	}

	private String gameText(String name) {
		return screen.getString(gameId(name, "string"));
	}

	private String solutionName(String image) {
		// Answers are compared in capitals, so the letter checks above use only upper case.
		return gameText(image).toUpperCase();
	}

	private String solutionLetters(String image) {
		String letters = solutionName(image).replace(" ", "");
		// E.g. a 16-letter name keeps its first 14 letters, which matches how many tiles the
		// screen offers.
		return letters.length() > 14 ? letters.substring(0, 14) : letters;
	}

	private String tipShown() {
		TextView trick = ShadowDialog.getLatestDialog().findViewById(R.id.txtTrick);
		// Strips spaces and underscores, leaving only the letters the tip reveals.
		return trick.getText().toString().replaceAll("[ _]", "");
	}

	/**
	 * Each visible row with children holds a single inner group of letter tiles. Hidden or empty
	 * rows add nothing to the list.
	 */
	private List<TextView> tiles(int... rows) {
		List<TextView> result = new ArrayList<TextView>();
		for (int row : rows) {
			ViewGroup tr = view(row);
			if (tr.getVisibility() == View.VISIBLE && tr.getChildCount() > 0) {
				ViewGroup line = (ViewGroup) tr.getChildAt(0);
				for (int i = 0; i < line.getChildCount(); i++) {
					result.add((TextView) line.getChildAt(i));
				}
			}
		}
		return result;
	}

	private TextView firstEnabled(int... rows) {
		for (TextView t : tiles(rows)) {
			// A tile counts only when enabled and clickable; null means none is left.
			if (t.isEnabled() && t.hasOnClickListeners()) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Returns the first clickable tile showing exactly that letter, and fails the test when there
	 * is none.
	 */
	private TextView tile(char c, int... rows) {
		for (TextView t : tiles(rows)) {
			if (t.isEnabled() && t.hasOnClickListeners() && t.getText().toString().equals("" + c)) {
				return t;
			}
		}
		throw new AssertionError("no tile " + c);
	}

	private void assertImageAppearsCellByCell(String image) {
		ImageView img = view(R.id.imgQuestion);
		// Counts the opaque pixels of the full image, waits for the first reveal, requires it to
		// be partial, then waits for the count to grow.
		int all = countShown(image(image));
		AppTestSupport.waitUntil(() -> shownPixels(img) > 0);
		int first = shownPixels(img);
		assertTrue(first < all);
		AppTestSupport.waitUntil(() -> shownPixels(img) > first);
	}

	private Bitmap image(String name) {
		// Decodes the raw resource afresh, so the full, uncovered image is measured.
		return BitmapFactory.decodeStream(screen.getResources().openRawResource(gameId(name, "drawable")));
	}

	private static int shownPixels(ImageView img) {
		Drawable d = img.getDrawable();
		// Only a mutable bitmap is being revealed; any other drawable counts as nothing shown.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().isMutable() ? countShown(((BitmapDrawable) d).getBitmap()) : 0;
	}

	private static int countShown(Bitmap b) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		int n = 0;
		for (int p : px) {
			// A pixel counts as shown when its alpha is not zero.
			n += Color.alpha(p) != 0 ? 1 : 0;
		}
		return n;
	}
}
