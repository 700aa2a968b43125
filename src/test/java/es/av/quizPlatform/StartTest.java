/*
 * Robolectric tests of the app's start and question load. With a network, the first start opens
 * the nickname screen under the game name "sportplayer15"; without one, it opens the menu. A full
 * launch parses the shipped questions so that each level yields its own question class. A load
 * whose package name holds no resources shows an error and stays on screen. AppTestSupport starts
 * or resets the app, and the results are read from the Configuration and QuestionsCtrl singletons.
 */
package es.av.quizPlatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.av.quizPlatform.activity.MenuActivity;
import es.av.quizPlatform.activity.NickNameActivity;
import es.av.quizPlatform.activity.R;
import es.av.quizPlatform.base.*;
import es.av.quizPlatform.ctrl.QuestionsCtrl;
import es.av.quizPlatform.guessSportman15.activity.LoadActivity;
import es.av.quizPlatform.util.Configuration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartWithNetworkAsksForTheNickname() {
		Activity next = AppTestSupport.start();
		assertTrue(next instanceof NickNameActivity);
		// The first start also leaves this game name in Configuration.
		assertEquals("sportplayer15", Configuration.getInstance().getGameName());
	}

	@Test
	public void startWithoutNetworkOpensTheMenu() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network skips the nickname screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(AppTestSupport.start() instanceof MenuActivity);
	}

	/** The load parses every question type of the shipped questions into its own class, one level each. */
	@Test
	public void loadParsesEveryQuestionTypeIntoItsClass() {
		AppTestSupport.launch();
		Map<Integer, Class<?>> types = new HashMap<Integer, Class<?>>();
		// Draws a random question from each level and maps the level to that question's class.
		for (int level = 0; level < Configuration.getInstance().getNumberLevels(); level++) {
			types.put(level, QuestionsCtrl.getInstance().getAleatoryQuestion(level).getClass());
		}
		// Nine levels, with all nine classes below present among them, means each level holds a
		// different type.
		assertEquals(9, types.size());
		assertEquals(AleatoryImageInFolderQuestion.class, types.get(0));
		assertTrue(types.containsValue(AleatoryImageInFolderImageQuestion.class));
		assertTrue(types.containsValue(MultipleTextChoiceQuestion.class));
		assertTrue(types.containsValue(ImageWithMultipleTextChoiceQuestion.class));
		assertTrue(types.containsValue(OrderImageWithMultipleTextChoiceQuestion.class));
		assertTrue(types.containsValue(ProgressiveImageWithMultipleTextChoiceQuestion.class));
		assertTrue(types.containsValue(ProgressiveImageWriteSolutionQuestion.class));
		assertTrue(types.containsValue(ProgressiveImageHangmanQuestion.class));
		assertTrue(types.containsValue(ScratchImageQuestion.class));
	}

	/** A game whose package holds no R class: the image questions can't load, the screen says why and stays. */
	public static class OtherPackageLoadActivity extends LoadActivity {
		/**
		 * Only the package name changes, so the layout and statusText still come from the app's
		 * own R class.
		 */
		@Override
		public String getPackageName() {
			return "es.av.quizPlatform.missing";
		}
	}

	@Test
	public void failingLoadShowsUpsssAndStays() {
		// Resets the shared state first, because this activity is built directly rather than
		// through a normal launch.
		AppTestSupport.reset();
		Activity load = Robolectric.buildActivity(OtherPackageLoadActivity.class).setup().get();
		TextView status = load.findViewById(R.id.statusText);
		// Waits for the status text to start with "Upsss ", then runs pending work before checking
		// that the screen neither finished nor started another activity.
		AppTestSupport.waitUntil(() -> status.getText().toString().startsWith("Upsss "));
		AppTestSupport.idle();
		assertFalse(load.isFinishing());
		assertEquals(null, shadowOf(load).getNextStartedActivity());
	}
}
