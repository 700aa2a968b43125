/*
 * Lists the game's levels and starts QuestionActivity for the one the user confirms. It works in
 * two modes. When the intent carries a non-empty chooseLevel string, any level can be picked, but
 * a premium check applies. Otherwise the list only shows progress, and tapping any row continues
 * the Game's current level. Each onResume creates and loads one interstitial for the configured ad
 * engine and rebuilds the list. Confirming the level dialog either shows that interstitial and
 * moves on when it closes, or moves on at once. Moving on means starting QuestionActivity, with
 * any elapsed time received in the intent, and finishing this activity.
 */
package es.av.quizPlatform.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amazon.device.ads.AdProperties;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import es.av.quizPlatform.base.Level;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This {@link Activity} defines a way to choose levels from a {@link ListView}
 */
public class LevelActivity extends QuizPlatformActivity {
	
	/**
	 * Created in onResume only when the engine is ADMOB; otherwise it stays null, and the click
	 * path checks for null before using it.
	 */
	private InterstitialAd interstitialAdmob;

	/**
	 * Any non-empty string under this key switches the activity into choose-any-level mode.
	 */
	public final static String BUNDLE_CHOOSE_LEVEL = "chooseLevel";
	
	/**
	 * Stays null unless the intent carried an elapsed time; when set, it is forwarded to
	 * QuestionActivity.
	 */
	private Integer extraTime = null;
	
	/**
	 * Facebook and Amazon interstitials, each created in onResume only when its engine is
	 * configured.
	 */
	private com.facebook.ads.InterstitialAd interstitialFb;
	private com.amazon.device.ads.InterstitialAd interstitialAmazonAd;
	
	/**
	 * Do we select an only level or any level? 
	 */
	private boolean chooseAnyLevel = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(Configuration.TAG, "LevelActivity onCreate");
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null && !TextUtils.isEmpty(bundle.getString(BUNDLE_CHOOSE_LEVEL))) {
			chooseAnyLevel = true;
		}
		
		// 999 is the default returned when the key is missing, so it marks "no elapsed time". For
		// example, an extra of 40 sets extraTime to 40, while an extra of exactly 999 is treated
		// as absent and starts a new game.
		if(bundle != null && bundle.getInt(QuestionActivity.BUNDLE_TIME_ELAPSED, 999)!= 999) {
			extraTime = bundle.getInt(QuestionActivity.BUNDLE_TIME_ELAPSED);
		} else {
			// A new game is started only when no elapsed time came in. If newGame throws, finish()
			// is requested, but the rest of onCreate still runs and the layout is set anyway.
			try {
				Game.getInstance().newGame();
			} catch(Exception e) {
				Log.i(Configuration.TAG, "LevelActivity chungo...... va a petar.... mando al menuactivity y este q muera....");
				finish();
			}
		}
		
		setContentView(R.layout.activity_level);
		// Called after setContentView, because parentLayout exists only once the layout is
		// inflated.
		setBackground(R.id.parentLayout);
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.i(Configuration.TAG, "LevelActivity onResume");
		// A fresh ad object is created and loaded on every resume, replacing the previous one.
		// Loading is asynchronous, so a quick tap may find it not ready, and the click path then
		// navigates without an ad.
		if(Configuration.PublicityEngine.AMAZON.equals(Configuration.getInstance().getPublicityEngine())){
			interstitialAmazonAd  = new com.amazon.device.ads.InterstitialAd(this);
			interstitialAmazonAd.loadAd();
		} else if(Configuration.PublicityEngine.FACEBOOK.equals(Configuration.getInstance().getPublicityEngine())) {
			String fbPlacementId = Configuration.getInstance().getPropertyValue("game.facebook.interstitial.placementId.menu");
			
			interstitialFb = new com.facebook.ads.InterstitialAd(this, fbPlacementId);
			interstitialFb.loadAd();
		} else if(Configuration.PublicityEngine.ADMOB.equals(Configuration.getInstance().getPublicityEngine()))  {
			interstitialAdmob = new InterstitialAd(this);
			interstitialAdmob.setAdUnitId(Configuration.getInstance().getPropertyValue("game.admob.interstitial"));
			
			// Requests from the emulator and from the listed device ids are served as test ads.
			AdRequest.Builder adRequest = new AdRequest.Builder();
			adRequest.addTestDevice(com.google.ads.AdRequest.TEST_EMULATOR);
			adRequest.addTestDevice("B10C52589715D20C90B9EC0512A2637F");
			adRequest.addTestDevice("8D5E04D689D52C9DC49908298107B0AC");
			adRequest.addTestDevice("FA0C971E4863045941313C8684DD67A9");
			adRequest.addTestDevice("20A5979439CEE4E99E6260728B791564");
			adRequest.addTestDevice("4DA692A80CBCE5F8E28979EAAC58C467");
			interstitialAdmob.loadAd(adRequest.build());
		}
		// The adapter and click listener are rebuilt on each resume, so the rows reflect the Game
		// and Configuration state at that moment.
		fill();
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(Configuration.TAG, "LevelActivity onPause");
	}
	
	


	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(Configuration.TAG, "LevelActivity onDestroy");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.i(Configuration.TAG, "LevelActivity onStart");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.i(Configuration.TAG, "LevelActivity onStop");
	}
	
	
	
	/**
	 * Binds the level list and its click handling. The adapter and the click handler both index
	 * LevelsCtrl.getLevels() by position, so row order and list order must match.
	 */
	private void fill(){
		ListView lvLevels= (ListView) findViewById(R.id.lvLevels);
        
		LevelAdapter adapter = new LevelAdapter(this, chooseAnyLevel);
		
		lvLevels.setAdapter(adapter);

		lvLevels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                 View view, int position, long id) {
            	Level levelClick = LevelsCtrl.getInstance().getLevels().get(position);
            	boolean canContinue = true;
            	Configuration confLevel = Configuration.getInstance();
            	// The premium check applies only in choose-any-level mode. Integer division gives
            	// the free count: 10 levels give 5, and 11 also give 5. With 6 levels passed and
            	// no subscriptions, the tap is blocked; with exactly 5 passed, it is still
            	// allowed.
            	if(chooseAnyLevel) {
            		int levelsPassed = confLevel.getNumberLevelsPassed();
            		int premiumPaid = confLevel.getNumberSubscritions();
            		int levelsFree = confLevel.getNumberLevels()/2;
            		if(levelsPassed > levelsFree && premiumPaid == 0) {
            			canContinue = false;
            		}
            	}
            	if(canContinue) {
            		if(chooseAnyLevel) {
                		// In choose-any-level mode, the tapped level becomes the Game's current
                		// level. Otherwise the tapped row is ignored and the dialog shows the
                		// Game's current level, whichever row was touched.
                		Game.getInstance().forceCurrentLevel(levelClick);
                	} else {
                		Game.getInstance().setOnlyOneLevel(false);
                		levelClick = Game.getInstance().getCurrentLevel();
                	}
            		AlertDialog.Builder alertDialog = new AlertDialog.Builder(LevelActivity.this);
            		String txtLevel = Configuration.getInstance().getActivityReference().getString(R.string.level_current);
            		txtLevel = String.format(txtLevel, "" + levelClick.getId());
            		
            		// The level_descriptions array is looked up by name in the game activity's
            		// package and indexed directly by level id. It therefore needs an entry at
            		// every level id in use; for example, id 3 reads the fourth string.
            		int idLevelDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("level_descriptions", "array", Configuration.getInstance().getActivityReferenceGame().getPackageName());
            		String[] levelDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getStringArray(idLevelDescriptions);
            		String levelDescription = levelDescriptions[levelClick.getId()];
            		
                    alertDialog.setTitle(txtLevel);
                    alertDialog.setMessage(levelDescription);
                    alertDialog.setIcon(R.drawable.ic_world2);
                  
                    // Only a positive button is set, so dismissing the dialog leaves the user on
                    // the list with nothing started.
                    alertDialog.setPositiveButton(android.R.string.yes, 
                  		  new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                           	 	Intent questionActivity = new Intent(getApplicationContext(), QuestionActivity.class);
                           	 	if(extraTime != null) {
	                           	 	Bundle bundle = new Bundle();
	    							bundle.putInt(QuestionActivity.BUNDLE_TIME_ELAPSED, extraTime);
	    							questionActivity.putExtras(bundle);
                           	 	}
                           	 	// Each engine branch follows the same rule: if its interstitial is
                           	 	// ready, show it and navigate from the close callback; otherwise
                           	 	// navigate now. Navigation always starts QuestionActivity and then
                           	 	// finishes this activity.
                           	 	if(Configuration.PublicityEngine.ADMOB.equals(Configuration.getInstance().getPublicityEngine())) {
	                           	 	if(interstitialAdmob != null && interstitialAdmob.isLoaded()) {
	                           	 		interstitialAdmob.show();
	                           	 		// The listener is attached after show(), and navigation
	                           	 		// waits for onAdClosed.
	                           	 		interstitialAdmob.setAdListener(new AdListener() {
	                           	 			@Override
	                           	 			public void onAdClosed() {
	                           	 				startActivity(questionActivity);
	                           	 				finish();
	                           	 			}
	                           	 		});
	                           	 	} else {
	                           	 		startActivity(questionActivity);
				                        finish();
	                           	 	}
                           	 	} else if(Configuration.PublicityEngine.FACEBOOK.equals(Configuration.getInstance().getPublicityEngine())) {
                           	 		if(interstitialFb != null && interstitialFb.isAdLoaded()) {
	                           	 		interstitialFb.show();
	                           	 		// For Facebook, navigation happens only in
	                           	 		// onInterstitialDismissed; the other callbacks just log.
	                           	 		interstitialFb.setAdListener(new InterstitialAdListener(){
						
	                           	 			@Override
	                           	 			public void onError(Ad ad, AdError error) {
	                           	 				Log.i(Configuration.TAG, "FB ON ERROR INTERSTITIAL " + error.getErrorCode() + " - " + error.getErrorMessage());
	                           	 				// No fill and too frequent loads are only logged.
	                           	 				// Navigation does not happen on this path.
	                           	 				if(AdError.NO_FILL_ERROR_CODE == error.getErrorCode() || AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE == error.getErrorCode() ) {
	                           	 					Log.i(Configuration.TAG, "FB ON ERROR Settings MobileCoreAds to PENDIENTE TRUE");
	                           	 				}
								
	                           	 			}
						
	                           	 			@Override
	                           	 			public void onAdLoaded(Ad ad) {
	                           	 			}
						
	                           	 			@Override
	                           	 			public void onAdClicked(Ad ad) {
	                           	 			}
						
	                           	 			@Override
	                           	 			public void onInterstitialDismissed(Ad ad) {
	                           	 				Log.i(Configuration.TAG, "FB ON INTERSTITIAL DISMISED ");
	                           	 				startActivity(questionActivity);
	                           	 				finish();
						
	                           	 			}
						
	                           	 			@Override
	                           	 			public void onInterstitialDisplayed(Ad ad) {
	                           	 				Log.i(Configuration.TAG, "FB ON ERROR INTERSTITIAL DISPLAYED");
	                           	 			}
	                           	 		});
	                           	 	} else {
	                           	 		startActivity(questionActivity);
				                        finish();
	                           	 	}
                           	 	} else if(Configuration.PublicityEngine.AMAZON.equals(Configuration.getInstance().getPublicityEngine())){
                           	 		// For Amazon, showAd() both tries to display the ad and
                           	 		// reports whether it did; only when it returns true is the
                           	 		// listener attached, and navigation then waits for
                           	 		// onAdDismissed.
                           	 		if(interstitialAmazonAd != null && interstitialAmazonAd.showAd()) {
                           	 			interstitialAmazonAd.setListener(new com.amazon.device.ads.AdListener() {
							
	                           	 				@Override
	                           	 				public void onAdLoaded(com.amazon.device.ads.Ad ad,
	                           	 						AdProperties adProperties) {
	                           	 					Log.i(Configuration.TAG, "AMAZON ON INTERSTITIAL LOADED ");
	                           	 				}
							
	                           	 				@Override
	                           	 				public void onAdFailedToLoad(com.amazon.device.ads.Ad ad,
	                           	 						com.amazon.device.ads.AdError adError) {
	                           	 					Log.i(Configuration.TAG, "AMAZON ON INTERSTITIAL FAILED TO LOAD " + adError.getMessage() + "-" + adError.getCode());
							
	                           	 				}
							
	                           	 				@Override
	                           	 				public void onAdExpanded(com.amazon.device.ads.Ad ad) {
	                           	 					Log.i(Configuration.TAG, "AMAZON ON INTERSTITIAL ADEXPANDED ");
	                           	 				}
							
	                           	 				@Override
	                           	 				public void onAdCollapsed(com.amazon.device.ads.Ad ad) {
	                           	 					Log.i(Configuration.TAG, "AMAZON ON INTERSTITIAL ADCOLLAPSED ");
	                           	 				}
							
	                           	 				@Override
	                           	 				public void onAdDismissed(com.amazon.device.ads.Ad ad) {
	                           	 					Log.i(Configuration.TAG, "AMAZON ON INTERSTITIAL ADDISMISSED ");
	                           	 					startActivity(questionActivity);
	                           	 					finish();
							
	                           	 				}
                           	 			});
                           	 		} else {
                           	 			startActivity(questionActivity);
			                        	finish();
                           	 		}
                           	 	} else {
                           	 		// With no recognised engine, there is no ad, and the next
                           	 		// activity starts directly.
                           	 		startActivity(questionActivity);
                       				finish();
                           	 	}
                            }
                        });
        
                    // Any exception from showing the dialog is only logged, and the user stays on
                    // the list.
                    try{
                    	alertDialog.show();
                    } catch(Exception e) {
                    	Log.i(Configuration.TAG, "EXCEPTION Q HAGO!!!! " + e);
                    }
            	} else {
            		// Shown when the premium check blocks the tap. Confirming opens
            		// PremiumActivity with onlyPay set to "true" and finishes this activity.
            		AlertDialog.Builder alertDialog = new AlertDialog.Builder(LevelActivity.this);
            		alertDialog.setTitle(getString(R.string.somePremiumNeedTittle));
                    alertDialog.setMessage(getString(R.string.somePremiumNeed));
                    alertDialog.setIcon(R.drawable.ic_buy);
                    alertDialog.setPositiveButton(android.R.string.yes, 
                    		  new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int which) {
                             	 	Intent premiumActivity = new Intent(getApplicationContext(), PremiumActivity.class);
                             	 	premiumActivity.putExtra("onlyPay", "true");
                                    startActivity(premiumActivity);
                                    finish();
                             	 	
                              }
                          });
                    try{
                    	alertDialog.show();
                    } catch(Exception e) {
                    	Log.i(Configuration.TAG, "EXCEPTION Q HAGO!!!! " + e);
                    }
            	}
                 
            }
       });
	}
	
	/**
	 * Returns the device's ANDROID_ID hashed by md5 below, in upper case.
	 */
	public String getAdmobTestId(){
	    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

	    return md5(android_id).toUpperCase();
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lower-case hex
	 * digits, or an empty string when MD5 is unavailable.
	 */
	public static final String md5(final String s) {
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
	            // Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes "ff";
	            // the loop below pads a single digit, so 10 gives "a", then "0a".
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
	
}
