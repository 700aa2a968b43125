/*
 * Uses AppTestSupport to reset the app's static state, launch the load screen and open each
 * following activity from the intent the previous one started, so every screen reached here is a
 * live Robolectric activity.
 */
package es.av.quizPlatform;


import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import es.av.quizPlatform.activity.MenuActivity;

/**
 * The app's start: runs the manifest's launcher activity, lets the load finish, prints the screen
 * it reached and saves a screenshot of it as target/screen.png. With -Dlevel=N it goes on from the
 * menu through Choose level to level N and shows that level's question screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity screen = AppTestSupport.start();
		// Absent or empty, the run stops at the screen the load leads to; otherwise the value must
		// parse as an int, and it is used as the level list's row position.
		String level = System.getProperty("level");
		if (level != null && !level.isEmpty()) {
			// When the load led to the nickname screen, menu() presses Later first, so the walk
			// always goes on from the menu.
			MenuActivity menu = AppTestSupport.menu(screen);
			menu.onChooseLevel(null);
			screen = AppTestSupport.next(menu);
			ListView levels = screen.findViewById(es.av.quizPlatform.activity.R.id.lvLevels);
			int n = Integer.parseInt(level);
			// The row view is built from the adapter, and the click reports n as both position and
			// id.
			levels.performItemClick(levels.getAdapter().getView(n, null, levels), n, n);
			AppTestSupport.idle();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			// Accepting the dialog makes the level list start the question screen, which next then
			// opens.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppTestSupport.idle();
			screen = AppTestSupport.next(screen);
		}
		System.out.println("Screen reached: " + screen.getClass().getName());
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			screenshot(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static Bitmap screenshot(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// An activity not yet laid out reports a zero size, so 320 by 470 pixels is used instead;
		// measuring with EXACTLY and laying out at that size lets the view tree draw into a bitmap
		// of the same dimensions.
		int w = root.getWidth() > 0 ? root.getWidth() : 320;
		int h = root.getHeight() > 0 ? root.getHeight() : 470;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}
}
