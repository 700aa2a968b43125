/*
 * Shows a list of scores passed in the starting Intent, above an advertising banner chosen by the
 * configured engine. onCreate reads the extras scoreList, errorText and bestRecords, builds the
 * banner for Facebook, AdMob or Amazon, then hands the three values to show. show fills the list
 * through RecordAdapter and scrolls it after layout. It swaps the list for an error message when
 * one is given, and wires the buttons. Whether bestRecords is null decides the header text, the
 * scroll target and what the buttons do. md5 and getAdmobTestId turn the device's ANDROID_ID into
 * an uppercase hex digest.
 */
package es.av.quizPlatform.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Configuration.PublicityEngine;
import es.fenvomex.games.remote.Score;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Desplegar los records mundiales
 * 
 */
public class RecordActivity extends QuizPlatformActivity {

	/**
	 * Set only when the Amazon engine is configured; it then points at the adview already present
	 * in the layout rather than a view built in code.
	 */
	private AdLayout amazonAdView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String fbPlacementId = null;

		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		ArrayList<Score> scoreList = (ArrayList<Score>) extras.get("scoreList");
		String errorText = (String) extras.get("errorText");
		// bestRecords is read as a Boolean object so that its absence stays null; show treats null
		// and any value, true or false, as two different cases.
		final Boolean records = (Boolean) extras.get("bestRecords");

		setContentView(R.layout.dialog_records);
		setBackground(R.id.parentLayout);

		LinearLayout ly = (LinearLayout) findViewById(R.id.publicityLayout);

		// At most one engine branch runs; with none of the three engines configured the publicity
		// layout stays empty and no ad is requested.
		if (PublicityEngine.FACEBOOK.equals(Configuration.getInstance().getPublicityEngine())) {
			fbPlacementId = Configuration.getInstance().getPropertyValue("game.facebook.smart.placementId.records");
			AdView av = new AdView(this, fbPlacementId, AdSize.BANNER_HEIGHT_50);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ly.setBackgroundColor(Color.BLACK);
			ly.addView(av, params);
			// The listener only logs, so a failed load leaves the black, empty banner area in
			// place.
			av.setAdListener(new AdListener() {

				@Override
				public void onError(Ad ad, AdError error) {
					Log.i(Configuration.TAG, "FB ON ERROR " + error.getErrorCode() + " - " + error.getErrorMessage());
					// No fill and too frequent loads are only logged. No setting is changed here even
					// though the log text names one.
					if (AdError.NO_FILL_ERROR_CODE == error.getErrorCode() || AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE == error.getErrorCode()) {
						Log.i(Configuration.TAG, "FB ON ERROR Settings MobileCoreAds to PENDIENTE TRUE");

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
		} else if (PublicityEngine.ADMOB.equals(Configuration.getInstance().getPublicityEngine())) {
			com.google.android.gms.ads.AdView av = new com.google.android.gms.ads.AdView(this);
			av.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
			av.setAdUnitId(Configuration.getInstance().getPropertyValue("game.admob.smart"));
			// Add the AdView to the view hierarchy.
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ly.setBackgroundColor(Color.BLACK);
			ly.addView(av, params);

			// Initiate a generic request to load it with an ad.
			AdRequest.Builder request = new AdRequest.Builder();
			// Requests coming from the emulator are marked as test requests; real devices get
			// ordinary requests.
			request.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

			av.loadAd(request.build());
		} else if (PublicityEngine.AMAZON.equals(Configuration.getInstance().getPublicityEngine())) {
			// The Amazon banner has its own view in the layout, so the generic publicity container
			// is hidden and that view made visible instead; no ad load is started here.
			ly.setVisibility(LinearLayout.GONE);
			amazonAdView = (AdLayout) findViewById(R.id.adview);
			amazonAdView.setVisibility(LinearLayout.VISIBLE);
		}
		ly.invalidate();

		show(scoreList, errorText, records);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns the smallest position among scores whose user id matches uid ignoring case, or -1
	 * when none match. For example, entries for the user at positions 7 and 3 give 3. Every score
	 * must have a non-null user id, since equalsIgnoreCase is called on it.
	 */
	public int getBest(ArrayList<Score> scoreList, String uid) {
		int best = -1;
		for (Score score : scoreList) {
			if (score.getUserId().equalsIgnoreCase(uid)) {
				if (best == -1) {
					best = score.getPosition();
				} else {
					if (score.getPosition() < best) {
						best = score.getPosition();
					}
				}
			}
		}
		return best;
	}

	public void show(ArrayList<Score> scoreList, String errorText, final Boolean records) {
		try {

			setTitle(getString(R.string.records));

			TextView headerText = (TextView) findViewById(R.id.headerText);
			// A null flag shows the records title; any value, true or false, shows the end-of-game
			// title.
			headerText.setText(records == null ? getString(R.string.records) : getString(R.string.end_game));

			final ListView lView = (ListView) findViewById(R.id.listview);

			if (scoreList != null) {
				Score[] scoreArray = new Score[scoreList.size()];
				Score[] scoreItems = scoreList.toArray(scoreArray);

				// The highlight score passed is -1, so RecordAdapter gives the user's rows its red
				// colour unless one of their scores equals -1.
				RecordAdapter adapter = new RecordAdapter(this, scoreItems, -1, R.layout.row_record, R.id.position, R.id.nickname, R.id.score, R.id.iconCountry, R.drawable.ic_world, R.id.scoreDate);

				lView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				if (lView != null) {
					// Posting defers the scroll until the list has been laid out with the new
					// adapter.
					lView.post(new Runnable() {
						@Override
						public void run() {
							// Without the flag the list scrolls to its last row; otherwise it
							// scrolls to the user's best position, falling back to the last row
							// when that position is not below the list size. Example: 50 entries
							// and a best of 12 scroll to index 12; a best of 60 scrolls to index
							// 49.
							if (records == null) {
								lView.smoothScrollToPosition(scoreList.size() - 1);
							} else {
								int best = getBest(scoreList, Configuration.getInstance().getUid());
								if (best < scoreList.size()) {
									lView.smoothScrollToPosition(best);
								} else {
									lView.smoothScrollToPosition(scoreList.size() - 1);
								}
							}
						}
					});
				}

			}

			// An error message hides the list completely; when both a list and an error are
			// passed, the list is still filled above but never seen.
			if (errorText != null) {
				lView.setVisibility(ListView.GONE);
				TextView errorTextView = (TextView) findViewById(R.id.errorText);
				errorTextView.setVisibility(TextView.VISIBLE);
				errorTextView.setText(errorText);
			}

			Button buttonPlay = (Button) findViewById(R.id.btnPlay);
			buttonPlay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (records == null) {
						// null. viene desde el inicio

						finish();
					} else {
						// viene desde el final del juego
						Intent gameView = new Intent(getApplicationContext(), LevelActivity.class);
						startActivity(gameView);
						finish();
					}

				}
			});

			Button buttonCancel = (Button) findViewById(R.id.btnCancel);
			// Without the flag only the play button remains, and it simply closes the screen.
			if(records == null) {
				buttonCancel.setVisibility(Button.GONE);
			} else {
				buttonCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
			}

		} catch (Exception e) {
			// Any failure while building the screen is only logged; views set up before the
			// failure stay as they are.
			Log.e(Configuration.TAG, "ERROR " + e.getMessage());

		}

	}

	/**
	 * Hashes the device's ANDROID_ID with md5 and uppercases the hex, the form AdMob uses for test
	 * device ids.
	 */
	public String getAdmobTestId() {
		String android_id = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
		return md5(android_id).toUpperCase();
	}

	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, 32
	 * characters for the 16-byte digest. If MD5 is unavailable, the initial empty value is
	 * returned.
	 */
	public final static String md5(final String s) {
		final String MD5 = "MD5";
		String returned = "";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF maps a negative byte to 0..255 before conversion, and the loop
				// pads to two digits: byte -1 gives ff, byte 10 gives a and then 0a.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			returned = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
		}
		return returned;
	}

}
