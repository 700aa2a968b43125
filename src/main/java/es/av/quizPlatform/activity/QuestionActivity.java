/*
 * Runs one timed quiz level. For each question it shows a fragment chosen by the type of question
 * the shared Game hands out, while a background task counts down the seconds left and repaints
 * time, score, lives and the fragment's own info. Answers come in through successOption and
 * failOption, which either load the next question, close the level with a bonus dialog and open
 * LevelActivity with the carried-over seconds, or end the game. Ending the game looks up the
 * player's ranking in the background, shows a statistics dialog and then opens RecordActivity. The
 * clock state (extraTime, startedAt, timeFromLevelActivity) is shared by the lifecycle callbacks,
 * the dialogs and the timer task, and elapsed time is folded into it whenever counting must
 * restart from now.
 */
package es.av.quizPlatform.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.av.quizPlatform.base.AleatoryImageInFolderImageQuestion;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.AnalyticsApplication;
import es.av.quizPlatform.base.ImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.base.License;
import es.av.quizPlatform.base.MultipleTextChoiceQuestion;
import es.av.quizPlatform.base.OrderImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.base.ProgressiveImageHangmanQuestion;
import es.av.quizPlatform.base.ProgressiveImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.base.ProgressiveImageWriteSolutionQuestion;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.base.ScratchImageQuestion;
import es.av.quizPlatform.base.Statistic;
import es.av.quizPlatform.ctrl.LicenseCtrl;
import es.av.quizPlatform.ctrl.ServerDroidSecureCtrl;
import es.av.quizPlatform.ctrl.ThreadCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.Util;
import es.av.quizPlatform.util.UtilView;
import es.fenvomex.games.remote.ScoreList;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class QuestionActivity extends FragmentActivity {
	/**
	 * Tag under which the current question fragment is added, so paintAdditionalInfoInScreen can
	 * find it again.
	 */
	public static final String FRAGMENT_GAME = "FragmentGame"; 
	/**
	 * Extras key for the seconds a level starts with; nextLevelActivity stores the seconds left
	 * plus the level bonus under it, and onCreate reads it back.
	 */
	public static String BUNDLE_TIME_ELAPSED = "TimeElapsed";

	///////////////////
	// CRONOMETRO
	///////////////////
	private Long startedAt = null; 
	/**
	 * Seconds left at the moment held in startedAt (elapsedRealtime milliseconds); the remaining
	 * time is this minus whole seconds since startedAt. Before startedAt is moved to now, the
	 * elapsed seconds are normally folded in here, e.g. 40 left and 7 s passed makes it 33.
	 */
	private Integer extraTime = null;
	/**
	 * One-shot start value for the clock, taken in preference to extraTime by the next question or
	 * the level end. It is set from the extras in onCreate or from the seconds frozen when a
	 * success dialog opens; nextQuestionActivity clears it after use.
	 */
	private Integer timeFromLevelActivity = null; 

	/**
	 * Countdown task; it is set to null when onStop drops a running clock, which is how onResume
	 * knows to start a new one.
	 */
	private GameTimerAsyncTask gameTimerTask = null;
	/**
	 * Ranking lookup started by endGame, kept so that quitting can cancel it.
	 */
	private RecordCheckTask recordTask = null;

	/**
	 * Loading dialog shown while the ranking lookup runs; null means none is showing, so endGame
	 * shows no second one on top.
	 */
	private ProgressDialog progressDialogRecords = null;
	
	/**
	 * Pause, resume and cancel control shared with the timer loop, which calls waitIfPaused on it
	 * each pass; onResume replaces it when it restarts the clock.
	 */
	private ThreadCtrl tControl = new ThreadCtrl();

	/**
	 * Set when the layout fails to load or endGame runs; while set, no new clock or record lookup
	 * starts and timer ticks repaint nothing. onResume clears it.
	 */
	private boolean forceKill = false;

	///////////////////////
	// AMAZON
	///////////////////////
	private AdLayout amazonAdView = null;
	
	/**
	 * If the layout cannot be inflated, the activity finishes at once and forceKill stays set so
	 * no clock starts. Otherwise it hides the time labels when timing is off, adds a banner for
	 * the configured ad engine, reads the start seconds from the extras and shows the first
	 * question, which also starts the clock.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    

		Log.i(Configuration.TAG, "QUESTION ACTIVITY ONCREATE");
		
		try {
			setContentView(R.layout.activity_maingame);			
		} catch(Exception e) {
			finish();
			forceKill = true;			
			return;
		}
		
		/** Disable time **/
		if(Configuration.getInstance().getPropertyValue("game.time.enable", "true").equalsIgnoreCase("false")) {
			// With game.time.enable set to false, both the seconds value and its label are hidden.
			TextView tv = (TextView)findViewById(R.id.txtSeconds);
			tv.setVisibility(View.GONE);

			tv = (TextView)findViewById(R.id.seconds);
			tv.setVisibility(View.GONE);
			
		}

		/** PUBLICITY **/
		LinearLayout ly = (LinearLayout)this.findViewById(R.id.layoutPublicity);
		// Only the configured engine's banner is set up, and an engine matching none of the three
		// leaves the area empty. Facebook and AdMob banners are built in code and added to
		// layoutPublicity; Amazon uses the adview already in the layout, hides layoutPublicity and
		// loads its ad in onResume.
		if(Configuration.PublicityEngine.FACEBOOK.equals(Configuration.getInstance().getPublicityEngine())) {			
			String fbPlacementId = Configuration.getInstance().getPropertyValue("game.facebook.smart.placementId.game");

			AdView av = new com.facebook.ads.AdView(this, fbPlacementId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ly.setBackgroundColor(Color.BLACK);
			ly.addView(av, params);		

			av.setAdListener(new com.facebook.ads.AdListener() {

				@Override
				public void onError(Ad ad, AdError error) {
					Log.i(Configuration.TAG, "FB ON ERROR " + error.getErrorCode() + " - " + error.getErrorMessage());

					// Facebook errors are only logged; no-fill and too-frequent errors get one
					// extra log line and nothing else happens.
					if(AdError.NO_FILL_ERROR_CODE == error.getErrorCode() || AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE == error.getErrorCode() ) {
						Log.i(Configuration.TAG, "FB ON ERROR Settings MobileCoreAds PENDIENTE to TRUE");
					}
				}

				@Override
				public void onAdLoaded(Ad ad) {
					Log.i(Configuration.TAG, "FB ON ADLOADED");				
				}

				@Override
				public void onAdClicked(Ad ad) {
					Log.i(Configuration.TAG, "FB ON ADCLICKED");				
				}
			});

			av.loadAd();
		} else if(Configuration.PublicityEngine.ADMOB.equals(Configuration.getInstance().getPublicityEngine())) {

			com.google.android.gms.ads.AdView av = new com.google.android.gms.ads.AdView(this);      
			av.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);			
			av.setAdUnitId(Configuration.getInstance().getPropertyValue("game.admob.smart"));      
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ly.setBackgroundColor(Color.BLACK);
			ly.addView(av, params);			
			AdRequest.Builder request = new AdRequest.Builder();
			// For running Emulator
			request.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

			av.loadAd(request.build());		
		} else if(Configuration.PublicityEngine.AMAZON.equals(Configuration.getInstance().getPublicityEngine())) {
			ly.setVisibility(View.GONE);			
			amazonAdView = (AdLayout)findViewById(R.id.adview);
			amazonAdView.setVisibility(View.VISIBLE);	
		}
		ly.invalidate();
		
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt gives 0 when the key is absent, so any extras bundle, with or without the
		// key, sets this one-shot value.
		if(bundle != null) {
			timeFromLevelActivity = bundle.getInt(BUNDLE_TIME_ELAPSED);
		}
		
		// Picks the first question's fragment and sets extraTime, which onResume reads right after
		// this.
		nextQuestionActivity();
	}
	
	/**
	 * startedAt moves to now because onPause already folded the time before the pause into
	 * extraTime, so the time spent paused is not charged.
	 */
	protected void onResume() {
		super.onResume();	
		Log.i(Configuration.TAG, "QUESTION ACTIVITY ONRESUME");
	
		tControl.resume();	
		startedAt = SystemClock.elapsedRealtime();
		Log.i(Configuration.TAG, "Resume llevando " + (extraTime - ((SystemClock.elapsedRealtime() - startedAt) / 1000)) );	
		// onStop cancelled a running clock: it starts again from the seconds left
		if(gameTimerTask == null) {
			tControl = new ThreadCtrl();
			startClock();
		}
		
		forceKill = false;
		
		// The Amazon banner loads again each time the activity comes back to the foreground.
		if(Configuration.PublicityEngine.AMAZON.equals(Configuration.getInstance().getPublicityEngine()) && amazonAdView != null) {
			amazonAdView.loadAd();
		}
	}	
	
	/**
	 * Pauses the timer only when the activity is staying. It then folds the seconds since
	 * startedAt into extraTime so that onResume can count from now, e.g. 50 left and a pause 8 s
	 * later gives 42. Any exception, such as extraTime still being null, is swallowed.
	 */
	protected void onPause() {
		super.onPause();
		
		try {
			Log.i(Configuration.TAG, "QUESTION ACTIVITY VIEW ON PAUSE");
			if(!this.isFinishing()) {
				tControl.pause();		
			}
			
			extraTime = (int)(extraTime - ((SystemClock.elapsedRealtime() - startedAt) / 1000));
			Log.i(Configuration.TAG, "Pause llevando " + extraTime);
		} catch(Exception e) {			
		}
	}

	/**
	 * Sends an analytics screen view named "Start-" plus the class name; any failure, including an
	 * application that is not an AnalyticsApplication, is only logged.
	 */
	public void onStart() {
		super.onStart();
		Log.i(Configuration.TAG, "QUESTION ACTIVITY VIEW ON START");
	
		// ANALYTICS
		try {			
			AnalyticsApplication app = (AnalyticsApplication) getApplication();
			Tracker mTracker = app.getDefaultTracker();
			mTracker.setScreenName("Start-" + getClass().getCanonicalName());
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch(Exception e) {
			Log.i(Configuration.TAG, "Analytics ERROR - QUESTION ACTIVITY VIEW ON START " + e, e);		
		}
	}

	public void onStop() {
		super.onStop();		
		Log.i(Configuration.TAG, "QUESTION ACTIVITY VIEW ON STOP");

		try {
			// The shared control is resumed and then cancelled; onResume builds a fresh one when
			// it restarts the clock.
			if(tControl != null) {
				tControl.resume();
				tControl.cancel();
			}
			// A clock still running is cancelled and dropped, so that onResume starts it again; one
			// already stopped by an answer or the end of the game stays stopped.
			if(gameTimerTask != null && !gameTimerTask.isCancelled()) {
				gameTimerTask.cancel(true);			
				gameTimerTask = null;
			}

			// ANALYTICS
			try {			
				AnalyticsApplication app = (AnalyticsApplication) getApplication();
				Tracker mTracker = app.getDefaultTracker();
				mTracker.setScreenName("Stop-" + getClass().getCanonicalName());			
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			} catch(Exception e) {
				Log.i(Configuration.TAG, "Analytics ERROR - QUESTION ACTIVITY VIEW ON STOP " + e, e);		
			}
		} catch(Exception e) {

		}
	}

	public void onRestart() {
		super.onRestart();
		Log.i(Configuration.TAG, "QUESTION ACTIVITY ON RESTART");
	}  

	public void onDestroy() {
		super.onDestroy();
		Log.i(Configuration.TAG, "QUESTION ACTIVITY ON DESTROY");
	}


	/**
	 * Restarts the countdown from now: startedAt moves to the present, so extraTime must already
	 * hold the seconds left at this moment. Any previous task is cancelled first so only one loop
	 * counts down, and with forceKill set no new one starts.
	 */
	protected void startClock() {
		startedAt = SystemClock.elapsedRealtime();
		
		if(gameTimerTask != null) {
			gameTimerTask.cancel(true);
		}
		
		if(!forceKill) {
			gameTimerTask = new GameTimerAsyncTask();
			gameTimerTask.setParent(this);
			gameTimerTask.execute();
		}
	}

	/////////////////////////
	// Metodos comunes
	/////////////////////////
	
	/**
	 * Para tratar respuesta
	 * @param view
	 */
	protected void checkAnswer(View view){

	}

	/**
	 * Pintamos en pantalla los puntos
	 * 
	 */
	public void paintScore() {
		// Shows the score and lives held by Game; the timer calls this on every tick.
		TextView score = (TextView)findViewById(R.id.score);
		score.setText(""+Game.getInstance().getScore());
		score.invalidate();

		TextView lifes = (TextView)findViewById(R.id.lifes);
		lifes.setText(""+Game.getInstance().getLifes());
		lifes.invalidate();
	}

	/**
	 * Pintamos en pantalla segundos que quedan
	 * 
	 */
	public void paintSeconds() {
		TextView seconds = (TextView)findViewById(R.id.seconds);
		// Negative remaining time shows as 0, e.g. 10 seconds left and 12 elapsed gives -2,
		// displayed as 0.
		long time = extraTime - ((SystemClock.elapsedRealtime() - startedAt) / 1000);
		if(time < 0) {
			time = 0;
		}
		seconds.setText(""+time);
		seconds.invalidate();
	}

	 /////////////////////////////////////////////
	 // INICIALIZAR ACTIVIDAD 
	 /////////////////////////////////////////////
	
	private void nextQuestionActivity() {
		// Asks Game for a new question and puts the matching fragment under FRAGMENT_GAME. The
		// instanceof checks run in order and stop at the first match, so a listed type that
		// extends another listed type must stay above it. A question matching none commits an
		// empty transaction, and the old fragment stays.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		Question question = Game.getInstance().newQuestion();
		if ( question instanceof ScratchImageQuestion ) {
			ft.replace(R.id.question_fragment, new ScratchImageFragment(), FRAGMENT_GAME);
		} else if ( question instanceof AleatoryImageInFolderImageQuestion ) {
			ft.replace(R.id.question_fragment, new AleatoryImageInFolderImageFragment(), FRAGMENT_GAME);
		} else if ( question instanceof AleatoryImageInFolderQuestion ) {
			ft.replace(R.id.question_fragment, new AleatoryImageInFolderFragment(), FRAGMENT_GAME);
		} else if ( question instanceof OrderImageWithMultipleTextChoiceQuestion ) {
			ft.replace(R.id.question_fragment, new OrderImageWithMultipleTextChoiceFragment(), FRAGMENT_GAME);
		} else if ( question instanceof ProgressiveImageWithMultipleTextChoiceQuestion ) {
			ft.replace(R.id.question_fragment, new ProgressiveImageWithMultipleTextChoiceFragment(), FRAGMENT_GAME);
		} else if ( question instanceof ImageWithMultipleTextChoiceQuestion ) {
			ft.replace(R.id.question_fragment, new ImageWithMultipleTextChoiceFragment(), FRAGMENT_GAME);
		} else if ( question instanceof MultipleTextChoiceQuestion ) {
			ft.replace(R.id.question_fragment, new MultipleTextChoiceFragment(), FRAGMENT_GAME);
		} else if ( question instanceof ProgressiveImageWriteSolutionQuestion ) {
			ft.replace(R.id.question_fragment, new ProgressiveImageWriteSolutionFragment(), FRAGMENT_GAME);
		} else if ( question instanceof ProgressiveImageHangmanQuestion ) {
			ft.replace(R.id.question_fragment, new ProgressiveImageHangmanFragment(), FRAGMENT_GAME);
		} 		

		ft.commit();

		// Start seconds by priority: a one-shot value, which is then cleared; the level's full
		// seconds on the first question; or the carried-over seconds left, e.g. extraTime 60 with
		// 12 s since startedAt gives 48. startClock then moves startedAt to now.
		if(timeFromLevelActivity != null) {
			extraTime = timeFromLevelActivity;
			timeFromLevelActivity = null;
		} else if(extraTime == null) {
			extraTime = Game.getInstance().getSecondsInLevel();
		} else {
			extraTime = (int)(extraTime - ((SystemClock.elapsedRealtime() - startedAt) / 1000));			
		}
		
		startClock();
	}

	/**
	 * To start next level
	 * 
	 */
	private void nextLevelActivity() {
	
		// Freeze the seconds left before the dialog appears; this value becomes the time bonus and
		// the base time for the next level. After the success dialog, the seconds frozen when it
		// opened are used, so the time it stayed open is not charged.
		Long aux = extraTime - ((SystemClock.elapsedRealtime() - startedAt) / 1000);
		extraTime = timeFromLevelActivity != null ? timeFromLevelActivity : aux.intValue();
		
		// The bonus seconds shown in the dialog are the per-level success seconds from Game; the
		// same value is added to extraTime on dismiss.
		int additionalSecondsPerLevel = Game.getInstance().getSuccessSecondsPerLevel();

		// Back and outside touches cannot close this dialog, and its OK button stays hidden until
		// PaintExtraPointsTask finishes counting, so OK is the only way on.
		final Dialog dialogLevelGranted = new Dialog(this);
		dialogLevelGranted.setCanceledOnTouchOutside(false);
		dialogLevelGranted.setCancelable(false);
		dialogLevelGranted.setContentView(R.layout.dialog_levelgranted);
		UtilView.insertDrawableInButton(R.id.dialogButtonOK, UtilView.ICON_SMALL, dialogLevelGranted);

		String msg = getString(R.string.level_granted);
		msg = String.format(msg, Game.getInstance().getCurrentLevel().getId());
		dialogLevelGranted.setTitle(msg);

		TextView infoName = (TextView)dialogLevelGranted.findViewById(R.id.informationName);

		String msgSecondsExtra = getString(R.string.level_extraseconds_level);
		msgSecondsExtra = String.format(msgSecondsExtra, additionalSecondsPerLevel);
		infoName.setText(msgSecondsExtra);

		Button dialogButton = (Button) dialogLevelGranted.findViewById(R.id.dialogButtonOK);
		dialogButton.setVisibility(View.GONE);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dialogLevelGranted != null) {
					try {
						dialogLevelGranted.dismiss();
					} catch(Exception e) {

					}
				}
			}
		});

		dialogLevelGranted.setOnDismissListener(new DialogInterface.OnDismissListener () {
			@Override
			public void onDismiss(DialogInterface arg0) {				
				// Moves on to LevelActivity unless the game is in one-level training mode or this
				// is the last level (id numberLevels - 1); those cases show the congratulations
				// dialog instead.
				if(Game.getInstance().isOnlyOneLevel() == false && Game.getInstance().getCurrentLevel().getId()!=Configuration.getInstance().getNumberLevels()-1) {

					if(Configuration.getInstance().getPropertyValue("game.time.enable", "true").equalsIgnoreCase("false")) {	
						// With timing off, Game.nextLevel gets 0 instead of the seconds left.
						Game.getInstance().nextLevel(0L);
					} else {
						Game.getInstance().nextLevel(extraTime);												
					}
					
					// The next level starts with the seconds left plus the bonus, e.g. 25 left and
					// 10 bonus passes 35 under BUNDLE_TIME_ELAPSED; this activity then finishes.
					extraTime = extraTime + Game.getInstance().getSuccessSecondsPerLevel();

					Intent levelActivity = new Intent(getApplicationContext(), LevelActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt(BUNDLE_TIME_ELAPSED, extraTime);
					levelActivity.putExtras(bundle);					
					startActivity(levelActivity);
					
					finish();
				} else {
					if(Game.getInstance().isOnlyOneLevel()) {
						// Training mode records its single level as passed; finishing the last
						// level of a full game does not call this.
						Configuration.getInstance().setLevelAsPassed(Game.getInstance().getCurrentLevel().getId());					
					}

					final Dialog dialogCongratulations = new Dialog(QuestionActivity.this);
					dialogCongratulations.setCanceledOnTouchOutside(false);
					dialogCongratulations.setCancelable(false);
					dialogCongratulations.setContentView(R.layout.dialog_congratulations);
					
					String msg = getString(R.string.end_game);
					if(Game.getInstance().isOnlyOneLevel()) {
						msg = getString(R.string.end_game_trainingMode);

						TextView tv = (TextView)dialogCongratulations.findViewById(R.id.finishGame);
						tv.setText(getString(R.string.training_level_finished));
					}
					dialogCongratulations.setTitle(msg);

					Button btnOk = (Button) dialogCongratulations.findViewById(R.id.dialogButtonOK);
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (dialogCongratulations != null) {
								dialogCongratulations.dismiss();
							}
							// OK ends the game: the ranking is looked up and then the end dialog
							// appears.
							endGame();
						}
					});

					dialogCongratulations.show();
				}
			}
		});

		// Show extra points
		TextView extraPointsLevelText = (TextView)dialogLevelGranted.findViewById(R.id.lblExtraPointsLevel);
		TextView extraPointsTimeText = (TextView)dialogLevelGranted.findViewById(R.id.lblExtraPointsTime);

		PaintExtraPointsTask extraPointsTask = new PaintExtraPointsTask(); 
		extraPointsTask.setTextView1(extraPointsLevelText);
		extraPointsTask.setTextView2(extraPointsTimeText);
		extraPointsTask.setButton(dialogButton);
		// The counters run up to the seconds left and the level's points; with timing off the time
		// counter targets 0 and its label is hidden.
		if(Configuration.getInstance().getPropertyValue("game.time.enable", "true").equalsIgnoreCase("false")) {			
			extraPointsTask.execute(0, Game.getInstance().getLevel().getPoints());
		} else {
			extraPointsTask.execute(extraTime, Game.getInstance().getLevel().getPoints());
		}

		dialogLevelGranted.show();
	}
	
	 /**
	  * Every key other than back goes to the base handler.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		 
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back always opens the quit confirmation and counts as handled; the base handler is not
			// called, as it would finish the activity when the key comes up.
			quit();
			result = true;
			break;
		}

		if(result == false) {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	 }

	private void quit() {
		if (tControl != null) {
			tControl.pause();
		}
		
		// Store the seconds left before asking and count from now, because the clock keeps running
		// while the dialog is open and onPause folds the time again. No, or closing the dialog,
		// resets startedAt once more so that dialog time is not charged.
		Long aux = extraTime - ((SystemClock.elapsedRealtime() - startedAt) / 1000);
		extraTime = aux.intValue();
		startedAt = SystemClock.elapsedRealtime();

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle(R.string.quit_tittle);

		// Setting Dialog Message
		alertDialog.setMessage(R.string.quit_message);

		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.ic_world2);

		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Yes resumes the shared control, cancels the timer and any ranking lookup, and
				// closes the activity without the end-of-game dialogs.
				tControl.resume();
				if(gameTimerTask != null) {
					gameTimerTask.cancel(true);
				}	
				if(recordTask != null) {
					recordTask.cancel(true);
				}				
				finish();
			}
		});

		// Setting Negative "NO" Button
		alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling here runs the cancel listener below, which restarts counting from
				// now.
				dialog.cancel();
			}
		});

		// No, back or a touch outside the dialog cancel it, and the game goes on from here
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				startedAt = SystemClock.elapsedRealtime();
				if (tControl != null) {
					tControl.resume();
				}
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Records a correct answer with no dialog.
	 */
	protected void successOption() {
		successOption(false, null, null, null);
	}

	/////////////////////////////////////////////
	// SUCCESS - FAIL - ACTIONS
	/////////////////////////////////////////////
	protected void successOption(boolean showDialog, String title, Bitmap fullImage, final String fileName) {
		// The clock stops on each correct answer; nextQuestionActivity restarts it, while a level
		// end does not.
		if(gameTimerTask != null) {
			gameTimerTask.cancel(true);
		}
		
		if(showDialog) {
			final Dialog dialog = new Dialog(QuestionActivity.this);

			// The seconds left are frozen into the one-shot value now, so time spent viewing the
			// full image is not charged when the next question or level end reads it.
			Long currentSecond = extraTime - ((SystemClock.elapsedRealtime() - startedAt) / 1000);
			timeFromLevelActivity = currentSecond.intValue();

			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);

			dialog.setContentView(R.layout.dialog_successoption);

			TextView infName = (TextView)dialog.findViewById(R.id.informationName);
			infName.setText(title);
			
			ImageView imgComplete = (ImageView)dialog.findViewById(R.id.currentImageComplete);
			imgComplete.setImageBitmap(fullImage);
			imgComplete.invalidate();

			Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (dialog != null) {
						try {
							dialog.dismiss(); 
						} catch(Exception e) {
							
						}
					}
				}
			});

			TextView licenseButton = (TextView)dialog.findViewById(R.id.licenseContentInfo);		
			licenseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {	
					// The license is looked up by the image's file name and shown in
					// LicenseActivity, started from the activity reference held in Configuration.
					License license = LicenseCtrl.getInstance().getLicense(fileName);					
					Intent licenseActivity = new Intent(Configuration.getInstance().getActivityReference(), LicenseActivity.class);
					licenseActivity.putExtra(LicenseActivity.BUNDLE_LICENSE, license);
					startActivity(licenseActivity);
				}				
			});

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {			
				@Override
				public void onDismiss(DialogInterface arg0) {
					// Dismissing runs the no-dialog path, which updates stats and then goes to the
					// next question or to the level end.
					successOption();
				}
			});

			dialog.show();
		} else {		
			Game.getInstance().updateStats();		
			if(Game.getInstance().successInLevel()) {			
				Log.i(Configuration.TAG, "Success and level is  passed");
				nextLevelActivity();
			} else {
				Log.i(Configuration.TAG, "Success but level is not passed");

				nextQuestionActivity();	
			}
		}
	}

	protected void failOption() {
		// A wrong answer matters only when Game reports the level lost; then stats are saved and
		// the game ends. Otherwise nothing changes here and the clock keeps running.
		if(Game.getInstance().failInLevel()) {
			Log.i(Configuration.TAG, "Fail and level is not passed");		
			Game.getInstance().updateStats();	
			endGame();
		} else {
			Log.i(Configuration.TAG, "Fail but level can be passed");
		}
	}

	/**
	 * Ends the game with stats saved first; endGame alone, as used on timeout, does not save them.
	 */
	public void endGameUpdateStats() {
		Game.getInstance().updateStats();	
		endGame();
	}
	
	private void endGame() {
		// Stops the clock, shows one loading dialog and starts the ranking lookup, whose result
		// opens the end dialog. forceKill is set last, so a second call starts no second lookup.
		if(gameTimerTask != null) {
			tControl.resume();
			gameTimerTask.cancel(true);
		}

		if(progressDialogRecords == null) {
			progressDialogRecords = ProgressDialog.show(QuestionActivity.this, "", "Loading...", true);
			progressDialogRecords.show();
		}


		if(!forceKill) {
			recordTask = new RecordCheckTask();
			recordTask.setContext(getApplicationContext());
			recordTask.execute();
		}

		forceKill = true;	
	}
	
	/**
	 * Shows the final stats. The ranking fields show "--" when the lookup gave no list or the
	 * player has no nickname, otherwise the best position and this score's position. The counts
	 * are per number of errors, 0 to 3. Play leads to RecordActivity with the list and any error
	 * text.
	 */
	private void endGame(final ScoreList scoreList, final String errorText) {
		final Dialog dialog = new Dialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		dialog.setContentView(R.layout.dialog_endgame);

		dialog.setTitle(getString(R.string.end_game));

		UtilView.insertDrawableInImage(R.id.statsImg, UtilView.ICON_BIG, dialog);

		TextView bestPositionText = (TextView)dialog.findViewById(R.id.bestWorldRankingText);
		TextView currentPositionText = (TextView)dialog.findViewById(R.id.worldRankingTxt);

		if(scoreList == null || Configuration.getInstance().getNickName() == null) {
			bestPositionText.setText("--");
			currentPositionText.setText("--");
		} else {
			bestPositionText.setText("" + scoreList.getBest(Configuration.getInstance().getUid()));
			currentPositionText.setText("" + scoreList.getPosition(Configuration.getInstance().getUid(), Game.getInstance().getScore()));
		}

		Statistic stats = Game.getInstance().getStatistic();
		if(stats != null) {
			TextView totalText = (TextView)dialog.findViewById(R.id.successTeamText);		
			totalText.setText(""+stats.getTotal());
			TextView zeroErrorText = (TextView)dialog.findViewById(R.id.zeroErrorText);		
			zeroErrorText.setText("" + stats.getTotalByTrial(0));
			TextView oneErrorText = (TextView)dialog.findViewById(R.id.oneErrorText);		
			oneErrorText.setText("" + stats.getTotalByTrial(1));
			TextView twoErrorText = (TextView)dialog.findViewById(R.id.twoErrorText);		
			twoErrorText.setText("" + stats.getTotalByTrial(2));
			TextView threeErrorText = (TextView)dialog.findViewById(R.id.threeErrorText);		
			threeErrorText.setText("" + stats.getTotalByTrial(3));		
		}

		Button buttonPlay = (Button) dialog.findViewById(R.id.btnPlay);  
		buttonPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();	
				showDialogRecordActivity(scoreList, errorText);
			}
		});

		dialog.show();  	
	}

	/**
	 * Opens the records screen with the lookup result and error text, and finishes so that back
	 * does not return to the ended game.
	 */
	private void showDialogRecordActivity(ScoreList scoreList, String errorText) {
		Intent recordActivity = new Intent(this.getApplicationContext(), RecordActivity.class);
		recordActivity.putExtra("scoreList", scoreList);
		recordActivity.putExtra("errorText", errorText);
		recordActivity.putExtra("bestRecords", true);	
		startActivity(recordActivity);
		finish();
	}

	/**
	 * Background ranking lookup. Without a connection nothing is fetched, scoreList stays null and
	 * the result is still true; a failed request keeps the exception message as errorText. Either
	 * way onPostExecute shows the end dialog.
	 */
	private class RecordCheckTask extends AsyncTask<Integer, Integer, Boolean> {
		private ScoreList scoreList = null;
		private String errorText = null;

		private Context ctx = null;

		public void setContext(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		protected Boolean doInBackground(Integer... arg0){	        
			try {
				if(Util.isNetworkConnected(ctx)) {
					// A player without a nickname is looked up with a score of 0 instead of the
					// game's score.
					if(Configuration.getInstance().getNickName() != null) {
						scoreList = ServerDroidSecureCtrl.getInstance().getScorePosition(Configuration.getInstance().getGameName(), Configuration.getInstance().getUid(), Configuration.getInstance().getNickName(), Game.getInstance().getScore());
					} else {
						scoreList = ServerDroidSecureCtrl.getInstance().getScorePosition(Configuration.getInstance().getGameName(), Configuration.getInstance().getUid(), Configuration.getInstance().getNickName(), 0);
					}		
				}
			} catch(Exception e) {
				errorText = e.getMessage();		
				return false;
			}

			return true;
		}

		protected void onPostExecute(Boolean result) {
			// CERRAR POPUP OF RECORDS
			if(progressDialogRecords != null) {
				try {
					progressDialogRecords.dismiss();
				} catch(Exception e) {

				}
			}						
			// Cleared so that a later endGame can show the loading dialog again.
			progressDialogRecords = null;

			endGame(scoreList, errorText);
		}
	}

	/**
	 * Countdown loop on a background thread: it waits on the shared control, ends when the seconds
	 * left reach 0, and otherwise publishes a tick and sleeps. onProgressUpdate ignores the tick
	 * value and repaints time, score, lives and fragment info. extraTime and startedAt are read
	 * each pass, so changes made on the main thread take effect on the next tick.
	 */
	class GameTimerAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private QuestionActivity parent = null;

		/**
		 * Set once the remaining seconds reach 0 or less.
		 */
		private boolean exit = false;

		public void setParent(QuestionActivity parent) {
			this.parent = parent;
		}

		protected Boolean doInBackground(String... params){
			try {
				int count = 0;
				Log.i(Configuration.TAG, "ENTRO EN TIMER");

				while (exit == false && !isCancelled()) {
					tControl.waitIfPaused();

					long time = extraTime - ((SystemClock.elapsedRealtime() - startedAt) / 1000);					
					if(time <= 0){
						exit = true;
					} else {
						count++;
						publishProgress(count);

						// Rest quanto
						if(Configuration.getInstance().getGameName().equalsIgnoreCase(Configuration.GAME_NAME_NBA_16)) {
							// Ticks are one second for one configured game name and 100 ms
							// otherwise.
							Thread.sleep(1000);
						} else {
							Thread.sleep(100);
						}
					}
				}
			} catch(Exception e) {	
				// cancel(true) interrupts the sleep and lands here; the false result and the
				// cancelled state keep endGame from running.
				publishProgress(500);
				return false;
			}

			Log.i(Configuration.TAG, "TIEMPO AGOTADO");
			return true;
		}

		protected void onProgressUpdate(Integer... progress) {
			if(!isCancelled() && !forceKill) {
				parent.paintSeconds();

				// PINTAMOS PUNTOS
				parent.paintScore();

				// Llamada a metodo otro fragment
				parent.paintAdditionalInfoInScreen();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i(Configuration.TAG, "End time");

			// Only a real timeout, with a true result, ends the game; a cancelled AsyncTask does
			// not reach onPostExecute.
			if(result) {
				endGame();
			}
		}
	}

	/**
	 * Passes each tick to the question fragment found by tag, if one is attached and the game has
	 * not ended.
	 */
	public void paintAdditionalInfoInScreen() {
		if(forceKill == false) {
			QuestionFragment qf = (QuestionFragment)getSupportFragmentManager().findFragmentByTag(QuestionActivity.FRAGMENT_GAME);
			if(qf != null) {
				qf.paintAdditionalInfo();
			}			
		}
	}

	/**
	 * Animates two counters in the level-end dialog from 0 to their targets, one step per 10 ms.
	 * It takes as many steps as the larger target, and each counter stops at its own target; e.g.
	 * targets 25 and 100 give 101 steps, about 1 s, with the first halting at 25. When done, even
	 * on failure, it shows the OK button that closes the dialog.
	 */
	private class PaintExtraPointsTask extends AsyncTask<Integer, Integer, Boolean> {
		private TextView tv1 = null;
		private TextView tv2 = null;
		private Button btn = null;

		public void setTextView1(TextView tv) {
			tv1 = tv;
		}

		public void setTextView2(TextView tv) {
			tv2 = tv;
		}
		
		public void setButton(Button btn) {
			this.btn = btn;
		}

		protected Boolean doInBackground(Integer... params) {
			try {
				Integer pointsPerTime = params[0];
				Integer pointsPerLevel = params[1];

				int times = 0;
				if(pointsPerTime.intValue() > pointsPerLevel.intValue()) {
					times = pointsPerTime.intValue();
				} else {
					times = pointsPerLevel.intValue();
				}

				for(int i=0; i<=times; i++) {
					try {
						Thread.sleep(10);
					} catch (Exception e) {}

					publishProgress(i < pointsPerTime.intValue() ? i : pointsPerTime.intValue(), i < pointsPerLevel.intValue() ? i : pointsPerLevel.intValue());
				}
				
				return true;
			} catch(Exception e) {
				return false;		
			}
			
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {			
			String msg1 = getString(R.string.level_extraspoints_time);
			String msg2 = getString(R.string.level_extraspoints_level);
			// Both counts are passed to the format strings as text.
			msg1 = String.format(msg1, progress[0].toString());
			msg2 = String.format(msg2, progress[1].toString());
			tv1.setText(msg1);
			
			// With timing off, the time counter's label is hidden on each update.
			if(Configuration.getInstance().getPropertyValue("game.time.enable", "true").equalsIgnoreCase("false")) {
				tv1.setVisibility(View.GONE);
			}
			tv2.setText(msg2);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			btn.setVisibility(View.VISIBLE);			
		}
	}
	

	/**
	 * Hex MD5 of the string's bytes in the platform default charset. Each byte is masked to 0-255
	 * and padded to two lowercase digits, e.g. 10 gives "a", then "0a", so a digest gives 32
	 * characters. If MD5 is unavailable, it returns an empty string.
	 */
	public static final String md5(final String s) {
	     final String MD5 = "MD5";
	     String result = "";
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
	        result = hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	    }
	    
	    return result;
	}
	
	public String getAdmobTestId() {
		// Uppercase MD5 hex of the device's ANDROID_ID.
		String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID); 
		return md5(android_id).toUpperCase();
	}

}
