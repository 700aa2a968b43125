/*
 * Main menu screen of a quiz game. It fills the title and an optional promotion image from the
 * hosting game's own resources, may show an instructions dialog, and builds one ad banner for the
 * engine the Configuration singleton selects. Button handlers route to the level, premium, record,
 * options and store screens. The Configuration singleton is the shared state behind all of these.
 * The score button fetches the player's position on a background task before opening the record
 * screen, and both the back key and the quit button open a quit dialog.
 */
package es.av.quizPlatform.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import es.av.quizPlatform.ctrl.ServerDroidSecureCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Util;
import es.av.quizPlatform.util.UtilView;
import es.fenvomex.games.remote.ScoreList;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class MenuActivity extends QuizPlatformActivity {

	private static final String TAG = MenuActivity.class.getSimpleName();


	/**
	 * Static, so the rotation in getPublicityText carries on across menu instances instead of
	 * restarting at the first message.
	 */
	private static int countPublicityText = 0;

	/**
	 * Non-null only while a score lookup runs: onScore(View) creates one only when this is null,
	 * and RecordCheckTask clears it, so repeated taps share one dialog.
	 */
	private ProgressDialog progressDialog = null;	
	/**
	 * Each new instance starts true, so every onCreate reaches showInstructions; whether the
	 * dialog appears is decided by Configuration inside that method.
	 */
	private boolean first = true;
	/**
	 * True between onResume and onPause.
	 */
	private boolean visible = true;

	private static Calendar lastDateInterstitial = null;

	/**
	 * Assigned only when the engine is AMAZON; onResume loads ads into it only in that case.
	 */
	AdLayout amazonAdView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(Configuration.TAG, "menuActivity onCreate");
		setContentView(R.layout.activity_menu);

		setBackground(R.id.parentLayout);


		if (first) {
			this.showInstructions();
		}

		// Without an activity reference in Configuration the process is ended here. The logs
		// record the current game name and the name onSaveInstanceState stored under NOMBRE.
		if (Configuration.getInstance().getActivityReference() == null) {
			try {

				Log.i(Configuration.TAG, "menuActivity va a PETAR.. lo hacemos ordenado al menos  " + Configuration.getInstance().getGameName());
				Log.i(Configuration.TAG, "bundle " + (savedInstanceState == null ? null : savedInstanceState.getString("NOMBRE")));
				System.exit(0);

			} catch (Throwable e1) {
				Log.i(Configuration.TAG, "excepcion  " + e1);
			}
		}


		// The buy button stays visible only for the six listed game names, compared ignoring case;
		// every other game hides it. onStart(View) and onChooseLevel test the same list.
		if (!Configuration.GAME_NAME_TEST.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_HANGMANSPORT_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_GUESSPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_SCRATCH_EURO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				) {
			findViewById(R.id.btnBuy).setVisibility(View.INVISIBLE);
		}

		// Looked up by resource name in the game activity's package rather than this module's R,
		// so each game supplies its own app_name string.
		int idGameName = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("app_name", "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
		String txtGameName = Configuration.getInstance().getActivityReferenceGame().getString(idGameName);

		final TextView tvGameName = (TextView) findViewById(R.id.tittleGame);
		tvGameName.setText(txtGameName);

		final int icPromotionIcon = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("ic_menupromotion", "drawable", Configuration.getInstance().getActivityReferenceGame().getPackageName());

		// getIdentifier returns 0 when the game defines no ic_menupromotion drawable, and then the
		// promotion image stays hidden.
		if (icPromotionIcon != 0) {
			ImageView imgPromotion = (ImageView) findViewById(R.id.imgPromotionGame);
			imgPromotion.setImageResource(icPromotionIcon);
			imgPromotion.setVisibility(View.VISIBLE);	
		}


		first = false;

		LinearLayout ly = (LinearLayout) findViewById(R.id.layoutPublicity);

		// Exactly one engine branch runs. Any other engine value adds no banner and leaves
		// layoutPublicity as the layout defines it.
		if (Configuration.PublicityEngine.AMAZON.equals(Configuration.getInstance().getPublicityEngine())) {

			// Amazon draws into its own AdLayout from the layout, so the shared container is
			// hidden.
			ly.setVisibility(View.GONE);

			amazonAdView = (AdLayout) findViewById( R.id.adview );
			amazonAdView.setVisibility(View.VISIBLE);

			// The key must be registered before the first load, and that load happens in onResume,
			// which runs after onCreate.
			AdRegistration.setAppKey(Configuration.getInstance().getPropertyValue("game.amazon.key"));

			final MenuActivity activity = this;

			amazonAdView.setListener(new AdListener() {


				@Override
				public void onAdLoaded(final Ad ad, final AdProperties adProperties) {

					Log.d(Configuration.TAG, "AMAZON onAdLoaded");
					activity.eventAnalytics("AMAZON", "MENU", "SUCCESS", null);
				}


				@Override
				public void onAdFailedToLoad(final Ad ad, final AdError error) {

					Log.d(Configuration.TAG, "AMAZON onAdFailedToLoad " +  error.getMessage() + "-" + error.getCode());
					// The switch to FACEBOOK is stored in Configuration and not applied to this
					// screen's view. It does stop onResume from reloading Amazon ads, since that
					// check then fails, and the next onCreate builds a Facebook banner.
					Configuration.getInstance().forcePublicityEngine(Configuration.PublicityEngine.FACEBOOK);
					activity.eventAnalytics("AMAZON", "MENU", "FAIL", null);
				}

				@Override
				public void onAdExpanded(Ad ad) {
					Log.d(Configuration.TAG, "AMAZON onAdExpanded");

				}

				@Override
				public void onAdCollapsed(Ad ad) {
					Log.d(Configuration.TAG, "AMAZON onAdCollapsed");

				}

				@Override
				public void onAdDismissed(Ad ad) {
					Log.d(Configuration.TAG, "AMAZON onAdDismissed");

				}
			});
		} else if (Configuration.PublicityEngine.FACEBOOK.equals(Configuration.getInstance().getPublicityEngine())) {

			// The placement id comes from the game's properties, so each game can use its own menu
			// placement.
			final String fbPlacementId = Configuration.getInstance().getPropertyValue("game.facebook.smart.placementId.menu");

			AdView av = new AdView(this, fbPlacementId, AdSize.BANNER_HEIGHT_50);

			// Registers a fixed device hash with AdSettings so that device receives test ads.
			AdSettings.addTestDevice("07efbe7f221a690b08547db09ba0f715");


			// The Facebook banner is built in code and added to the black publicity container, not
			// taken from the layout.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			ly.setBackgroundColor(Color.BLACK);
			ly.addView(av, params);

			final MenuActivity activity = this;

			av.setAdListener(new com.facebook.ads.AdListener() {

				@Override
				public void onError(final com.facebook.ads.Ad ad, final com.facebook.ads.AdError error) {
					Log.i(Configuration.TAG, "FB ON ERROR " + error.getErrorCode() + " - " +  error.getErrorMessage());
					// Every error is reported to analytics as a menu failure before the error code
					// is examined.
					activity.eventAnalytics("FACEBOOK", "MENU", "FAIL", null);

					// No fill and too frequent loads are only logged apart from other errors; no
					// fallback engine is chosen here.
					if (com.facebook.ads.AdError.NO_FILL_ERROR_CODE == error.getErrorCode()
							|| com.facebook.ads.AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE == error.getErrorCode()) {
						Log.i(Configuration.TAG, "FB ON ERROR Settings PENDIENTE A DONDE MobileCoreAds to TRUE" );
					}
				}

				@Override
				public void onAdLoaded(final com.facebook.ads.Ad ad) {
					// El banner del Menu
					Log.i(Configuration.TAG, "FB ON ADLOADED");
					activity.eventAnalytics("FACEBOOK", "MENU", "SUCCESS", null);

				}

				@Override
				public void onAdClicked(com.facebook.ads.Ad ad) {
					// El banner del Menu

					Log.i(Configuration.TAG, "FB ON ADCLICKED");
				}

			});


			// Request an ad
			av.loadAd();

			// Redraws the container now that the banner view has been added.
			ly.invalidate();
		} else if (Configuration.PublicityEngine.ADMOB.equals(Configuration.getInstance().getPublicityEngine())) {

			// The AdMob smart banner uses the ad unit from the game property game.admob.smart.
			com.google.android.gms.ads.AdView av  = new com.google.android.gms.ads.AdView(this);

			av.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
			av.setAdUnitId(Configuration.getInstance().getPropertyValue("game.admob.smart"));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			ly.setBackgroundColor(Color.BLACK);
			ly.addView(av, params);


			// The emulator and a few fixed device hashes are marked as test devices on this
			// request only.
			AdRequest.Builder request = new AdRequest.Builder();
			request.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			request.addTestDevice("B10C52589715D20C90B9EC0512A2637F");

			request.addTestDevice("8D5E04D689D52C9DC49908298107B0AC");
			request.addTestDevice("FA0C971E4863045941313C8684DD67A9");
			request.addTestDevice("20A5979439CEE4E99E6260728B791564");

			request.addTestDevice("4DA692A80CBCE5F8E28979EAAC58C467");


			av.loadAd(request.build());
			// The listener overrides nothing, so AdMob events here only reach the default no-op
			// callbacks.
			av.setAdListener(new com.google.android.gms.ads.AdListener() {
			});
			ly.invalidate();


		}

		// Runs whichever ad engine is chosen, because the promotion image is independent of it.
		setAVPublicity();
	}

	/**
	 * Shows the game's av_publicity drawable and its layout only when the game package defines it
	 * (id above 0). Any exception is swallowed, which leaves the layout as the XML declares it.
	 */
	private void setAVPublicity() {

		try {

			final ImageView image = (ImageView) findViewById(R.id.linkPublicity);
			final int idImg = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("av_publicity", "drawable", Configuration.getInstance().getActivityReferenceGame().getPackageName());

			if (idImg > 0) {

				Drawable myAvImagePublicity = Configuration.getInstance().getActivityReferenceGame().getResources().getDrawable(idImg);

				image.setImageDrawable(myAvImagePublicity);		
				image.invalidate();

				findViewById(R.id.publicityAVLayout).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// the promotion image is optional
		}
	}



	/**
	 * Cycles through three strings by counter modulo 3. For example, a counter of 4 gives 4 % 3 =
	 * 1, which picks publicity2 and moves the counter to 5. The nickname is then inserted through
	 * String.format, with a single space when it is null.
	 */
	private String getPublicityText() {

		String msg = "";

		try {

			switch (countPublicityText % 3) {
			case 0:
				msg = getString(R.string.publicity);
				break;
			case 1:
				msg = getString(R.string.publicity2);
				break;
			default:
				msg = getString(R.string.publicity3);
			}			

			// Advanced before formatting, so a message that fails to format still moves the
			// rotation on.
			countPublicityText++;

			String nickName = Configuration.getInstance().getNickName();
			if (nickName == null) {
				nickName = " ";
			}

			msg = String.format(msg, nickName);


		} catch (Exception e) {
			// Any failure, such as a format string that does not fit the nickname argument, yields
			// an empty message rather than an exception.
			msg = "";
		}

		return msg;
	}

	@Override
	public void onResume() {

		// Only the Amazon banner is reloaded on each resume; the Facebook and AdMob banners load
		// once, in onCreate.
		super.onResume();

		Log.i(Configuration.TAG, "menuActivity onResume");
		visible = true;



		if (Configuration.PublicityEngine.AMAZON.equals(Configuration.getInstance().getPublicityEngine())) {

		if (amazonAdView != null) {
			amazonAdView.loadAd();
		}
		} else if (Configuration.PublicityEngine.FACEBOOK.equals(Configuration.getInstance().getPublicityEngine())) {

		} else if (Configuration.PublicityEngine.ADMOB.equals(Configuration.getInstance().getPublicityEngine())) {

		}

	}

	@Override
	public void onPause() {

		super.onPause();

		Log.i(Configuration.TAG, "menuActivity onPause");
		visible = false;
	}



	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.i(Configuration.TAG, "menuActivity onSaveInstanceState");
		// This saved name is read back only by the log in onCreate when Configuration has lost its
		// activity reference.
		savedInstanceState.putString("NOMBRE", Configuration.getInstance().getGameName());
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
		Log.i(Configuration.TAG, "menuActivity onRestoreInstanceState");
	}


	/**
	 * Takes a View, so it is a separate overload from the lifecycle onStart() the framework calls.
	 * Games outside the six-name list go to LevelActivity, and the listed ones go to
	 * PremiumActivity.
	 */
	public void onStart(final View view) {

		if (!Configuration.GAME_NAME_TEST.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_HANGMANSPORT_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_GUESSPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_SCRATCH_EURO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				) {

			final Intent levelActivity = new Intent(
					getApplicationContext(), LevelActivity.class);
			startActivity(levelActivity);

		} else {

			Intent premiumActivity = new Intent(
					getApplicationContext(), PremiumActivity.class);

			startActivity(premiumActivity);
		}

	}

	/**
	 * Same routing as onStart(View), with the chooseLevel extra passed as the string "true", not a
	 * boolean.
	 */
	public void onChooseLevel(final View view) {

		if (!Configuration.GAME_NAME_TEST.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_HANGMANSPORT_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_GUESSPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				&& !Configuration.GAME_NAME_SCRATCH_EURO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())
				) {
			final Intent levelActivity = new Intent(getApplicationContext(), LevelActivity.class);
			levelActivity.putExtra("chooseLevel", "true");
			startActivity(levelActivity);
		} else {
			final Intent premiumActivity = new Intent(getApplicationContext(), PremiumActivity.class);
			premiumActivity.putExtra("chooseLevel", "true");
			startActivity(premiumActivity);
		}

	}



	/**
	 * Does nothing unless Configuration has instructions enabled. The text comes from the game
	 * package's instructions_msg1 string.
	 */
	public void showInstructions() {

		if (Configuration.getInstance().getInstructions()) {
			int idTxtInstructions = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("instructions_msg1", "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());

			String txt = Configuration.getInstance().getActivityReferenceGame().getString(idTxtInstructions);

			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_instructions);
			dialog.setTitle(R.string.instructions_tittle);

			UtilView.insertDrawableInImage(R.id.image, UtilView.ICON_BIG, dialog);

			final ImageView vTutorial = (ImageView) dialog.findViewById(R.id.imgTutorial);

			// Only the NBA_16 and SCRATCH_EURO_16 games show the frame animation; every other game
			// hides the tutorial image.
			if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName()) 
					|| Configuration.GAME_NAME_SCRATCH_EURO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
				try {
					int idTutorial = Configuration.getInstance().getActivityReferenceGame().getResources()
							.getIdentifier("tutorial_animation", "drawable", Configuration.getInstance().getActivityReferenceGame().getPackageName());

					vTutorial.setBackgroundResource(idTutorial);

					final AnimationDrawable frameAnimation =
							(AnimationDrawable) vTutorial.getBackground();

					frameAnimation.start();
				} catch (Exception e) {
					// A missing tutorial_animation, or a background that is not an
					// AnimationDrawable, surfaces here as a toast with the exception message.
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else {
				vTutorial.setVisibility(View.GONE);
			}
			final TextView tv = (TextView) dialog.findViewById(R.id.instructionMsg);
			tv.setText(txt);

			final Button buttonPlay = (Button) dialog.findViewById(R.id.dialogButtonOK);
			buttonPlay.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(final View view) {

							final CheckBox cb = (CheckBox) dialog.findViewById(R.id.chkShowInstructions);

							// Checking the box turns instructions off in Configuration. Leaving it
							// unchecked never turns them back on.
							if (cb.isChecked()) {
								Configuration.getInstance().showInstructions(false);
							}

							dialog.cancel();
						}

					});


			dialog.show();
		}

	}


	/**
	 * Needs a network connection; without one it only shows a toast. Each tap starts a new
	 * RecordCheckTask.
	 */
	public void onScore(final View view) {

		if (Util.isNetworkConnected(getApplicationContext())) {

			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "", "Loading...", true);
				progressDialog.show();
			}
			
			final RecordCheckTask recordTask = new RecordCheckTask();
			recordTask.execute();
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.error_general_connection), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The fields carry the result from the background thread to onPostExecute. On success
	 * errorText stays null; on an exception scoreList stays null and the message is kept.
	 */
	private class RecordCheckTask extends AsyncTask<Integer, Integer, Boolean> {
		private ScoreList scoreList = null;
		private String errorText = null;

		@Override
		protected Boolean doInBackground(final Integer... params) {           

			try {
				// get actual position against list
				scoreList = ServerDroidSecureCtrl.getInstance().getScorePosition(Configuration.getInstance().getGameName(), Configuration.getInstance().getUid(), Configuration.getInstance().getNickName(), 0);

			} catch (Exception e) {

				errorText = e.getMessage();
				// The returned flag is not read by onPostExecute, which decides nothing from it
				// and always opens the record screen.
				return false;
			}

			return true;
		}


		@Override
		protected void onPostExecute(final Boolean success) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Cleared even when no dialog existed, so the next tap in onScore(View) creates a
			// fresh one.
			progressDialog = null;
			onScore(scoreList, errorText);
		}

	}

	/**
	 * Both extras are sent even when null, so RecordActivity receives either the list or the error
	 * text.
	 */
	private void onScore(final ScoreList scoreList, final String errorText) {

		final Intent recordActivity = new Intent(getApplicationContext(), RecordActivity.class);
		recordActivity.putExtra("scoreList", scoreList);
		recordActivity.putExtra("errorText", errorText);

		startActivity(recordActivity);
	}

	public void onOptions(final View view) {

		final Intent configurationActivity = new Intent(
				getApplicationContext(), ConfigurationActivity.class);
		startActivity(configurationActivity);
	}

	public void onBuy(final View view) {

		final Intent premiumActivity = new Intent(
				getApplicationContext(), PremiumActivity.class);
		// onlyPay is sent as the string "true" so PremiumActivity can tell a purchase request
		// apart from starting a game.
		premiumActivity.putExtra("onlyPay", "true");

		startActivity(premiumActivity);		
	}

	public void onQuit(final View view) {

		quit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back opens the same quit dialog as the quit button and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			quit();

			super.onKeyDown(keyCode, event);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * OK dismisses the dialog and finishes this activity, while NOK only dismisses it. The store,
	 * Facebook and Twitter buttons open URLs from game properties through ACTION_VIEW and leave
	 * the dialog open.
	 */
	private void quit() {

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_quit);
		dialog.setTitle(R.string.quit_tittle);

		UtilView.insertDrawableInImage(R.id.image, UtilView.ICON_BIG, dialog);

		final Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);

		dialogButtonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialog.dismiss();
				finish();
			}
		});
		final Button dialogButtonNOK = (Button) dialog.findViewById(R.id.dialogButtonNOK);

		dialogButtonNOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialog.dismiss();
			}
		});

		final Button dialogButtonGP = (Button) dialog.findViewById(R.id.dialogButtonGP);
		dialogButtonGP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.setData(Uri.parse(Configuration.getInstance().getPropertyValue("game.url.googleplay")));
				startActivity(intent);
			}
		});

		final Button dialogButtonFB = (Button) dialog.findViewById(R.id.dialogButtonFB);
		dialogButtonFB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.getInstance().getPropertyValue("game.url.facebook")));
				startActivity(browserIntent);
			}
		});

		final Button dialogButtonTwitter = (Button) dialog.findViewById(R.id.dialogButtonTwitter);
		dialogButtonTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.getInstance().getPropertyValue("game.url.twitter")));
				startActivity(browserIntent);
			}
		});


		dialog.show();

	}



	/**
	 * Hashes the device's ANDROID_ID with md5 and upper-cases it, which gives 32 hex characters.
	 */
	public String getAdmobTestId() {

		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 

		return md5(android_id).toUpperCase();
	}

	/**
	 * The string's bytes use the platform default charset. Each digest byte is masked with 0xFF so
	 * negative bytes map to 0..255, then padded to two digits: byte -1 becomes "ff" and byte 10
	 * becomes "0a". The 16 bytes give 32 characters, and an empty string is returned if MD5 is
	 * unavailable.
	 */
	public final static String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
		}
		return "";
	}


	/**
	 * Opens the store URL from game.url.googleplay.avPublicity, the target of the promotion image
	 * that setAVPublicity shows.
	 */
	public void onLinkAVPublicity(View view) {
		Intent intent = new android.content.Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Configuration.getInstance().getPropertyValue("game.url.googleplay.avPublicity")));
		startActivity(intent);
	}


}
