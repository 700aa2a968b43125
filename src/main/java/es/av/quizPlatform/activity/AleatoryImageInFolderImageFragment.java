/*
 * Shows a quiz question whose picture is uncovered one random tile at a time, with up to four
 * image or text answer buttons. onCreateView sets the grid size from the current level, and
 * onViewCreated then calls fillQuestion. On the first question fillQuestion loads the full picture
 * and creates a same-sized bitmap to copy tiles into, and it wires each answer button to
 * checkAnswer. Each paintAdditionalInfo call copies one more random tile into that bitmap and
 * shows it, so uncovered tiles add up. A correct answer either moves to the next question of the
 * screen or, after the last one, reports success to the QuestionActivity.
 */
package es.av.quizPlatform.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.ctrl.AleatoryImageInFolderCtrl;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.exception.QuizPlatformException;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;
import es.av.quizPlatform.util.Util;

import java.io.IOException;
import java.io.InputStream;

public class AleatoryImageInFolderImageFragment extends QuestionFragment {
	
	/**
	 * Tiles per side of the grid; onCreateView replaces the 20 with a value from the level before
	 * any tile is drawn.
	 */
	private int numberSplits=20;  
	/**
	 * Holds the tiles uncovered so far and has the same size as fullImage; it is shared by the
	 * questions of one screen because it is only built when currentQuestion is 0.
	 */
	private Bitmap currentImage = null;
	private Canvas currentCanvas = null;
	private Bitmap fullImage = null;
	/**
	 * Zero-based index of the question within the screen; it also picks the result string prefix
	 * and the question description shown.
	 */
	private int currentQuestion = 0;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_aleatoryimageinfolder_withimages, container, false);
        //Vemos el nivel y seleccionamos el número de splits
        int baseSplits = Game.getInstance().getLevel().getId() * 2 + 1;
        // Level id 2 gives 5 tiles per side; once the level's successes reach half of
        // SUCCESS_PER_LEVEL (integer division), one more is added, giving a 6 by 6 grid of 36
        // tiles. A higher number means smaller tiles and slower uncovering.
        numberSplits = baseSplits + (Game.getInstance().getLevel().getNumberOfSuccess()>=LevelsCtrl.SUCCESS_PER_LEVEL/2?1:0);
        // In the GUESSMULTI_16 game the single tile is the whole picture, so the first call
        // uncovers all of it.
        if (Configuration.GAME_NAME_GUESSMULTI_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
        	numberSplits=1;
        }
        return view;
    }

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			setBackground(R.id.layoutParent);
			fillQuestion();
						
		} catch (Exception e) {
			Toast.makeText(getActivity(),
					"Unable to load......" + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	private Bitmap getCurrentImage() {
		// The number is split into a column (remainder) and a row (quotient): with 6 splits, 20
		// gives column 2, row 3. Tiles can repeat, and a repeated tile uncovers nothing new.
		int numberRandom = Util.random(numberSplits * numberSplits);
		int posX = numberRandom % numberSplits;
		int posY = numberRandom / numberSplits;

		// Integer division: a 100 px wide picture with 6 splits gives 16 px tiles, so the
		// rightmost 4 px are never copied.
		int sizeX = fullImage.getWidth() / numberSplits;
		int sizeY = fullImage.getHeight() / numberSplits;
		int x = posX * sizeX;
		int y = posY * sizeY;

		int[] pixelsToCopy = new int[sizeX * sizeY];
		// The buffer holds exactly one tile (stride sizeX), and the same rectangle is written back
		// into currentImage at the same place, which leaves earlier tiles untouched.
		fullImage.getPixels(pixelsToCopy, 0, sizeX, x, y, sizeX, sizeY);
		currentImage.setPixels(pixelsToCopy, 0, sizeX, x, y, sizeX, sizeY);
		return currentImage;
	}

	protected void checkAnswer(View view) {
		try {
			Log.d(Configuration.TAG, "Pressed id " + view.getTag());
			ImageView btn = (ImageView) view;
			
			AleatoryImageInFolderQuestion quest = (AleatoryImageInFolderQuestion) Game.getInstance()
					.getCurrentQuestion();

			// The button's tag is the option id set in fillQuestion.
			Option optionSelected = quest.getOptionList()
					.getOptionById((Integer) view.getTag());

			if (optionSelected.isCorrect()) {
				btn.setBackgroundColor(Color.GREEN);
				btn.setEnabled(false);
				
				btn.invalidate();
				// The green answer stays on screen for one second before moving on; the UI thread
				// is not held meanwhile.
				btn.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (!isAdded()) {
								return;
							}
							// Success is reported only after the last question of the screen (the
							// fourth in GUESSMULTI_16, otherwise the first). The option text names
							// a string resource that holds the player's name.
							if (currentQuestion+1==getNumberQuestionsInScreen()) {
						
								//Rellenamos el nombre del jugador
								int idPlayerName = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(optionSelected.getText(), "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
								String playerName = Configuration.getInstance().getActivityReferenceGame().getString(idPlayerName);
								
								((QuestionActivity) getActivity()).successOption(true, playerName, fullImage, optionSelected.getText());
							}
							else {
								// The next question reuses fullImage and the tiles already
								// uncovered, since fillQuestion loads the picture only for
								// question 0.
								currentQuestion++;
								fillQuestion();
							}
						} catch (Exception e) {
							Log.e(Configuration.TAG, "Error " +e.getMessage());
						}
					}
				}, 1000);
			} else {
				// A wrong choice is crossed out, reported to the activity and disabled so it can't
				// be picked again; the question stays and the other buttons remain active.
				btn.setImageResource(R.drawable.ic_aspa);
				((QuestionActivity) getActivity()).failOption();
				
				btn.setImageResource(R.drawable.ic_aspa);
				btn.setEnabled(false);
				btn.invalidate();		
			}
		} catch (Exception e) {
			Log.e(Configuration.TAG, "Error " +e.getMessage());
		}
	}

	public void paintAdditionalInfo() {
		try {
			ImageView img = (ImageView) getView().findViewById(R.id.imgQuestion);

			// Uses the screen size, not the view's size, as the area the picture may fill.
			Display display = Configuration.getInstance().getActivityReference().getWindowManager().getDefaultDisplay();
			int width = display.getWidth();  
			int height = display.getHeight() - 200;
			
			//Ajustamos de forma diferente en funciona de si la imagen es más ancha que alta o viceversa
			Bitmap b = getCurrentImage();
			// Fits the image to the free area and scales the other side by the aspect ratio: an
			// image relatively taller than the area takes its height, any other its width. The
			// 200 px taken from the height leaves room for the other controls.
			if (b.getWidth() * height < b.getHeight() * width) {
				double porc = (double) b.getWidth() / (double)b.getHeight();
				img.getLayoutParams().height = height;
				// Example: for an area of 720 by 1000 and a picture of 300 by 600, 300*1000 is
				// less than 600*720, so the height is 1000 and the width is 1000*0.5 = 500.
				img.getLayoutParams().width = (int) (height * porc);
			}
			else {
				double porc = (double) b.getHeight() / (double)b.getWidth();
				img.getLayoutParams().width = width;
				img.getLayoutParams().height = (int) (width * porc);
				
			}
			
			img.setImageBitmap(b);
			img.invalidate();
		} catch (Exception e) {
			System.out.println("EX" + e.getMessage());
			Log.i(Configuration.TAG, "Exception painting flag "+e);
		}

	}

	private int getNumberQuestionsInScreen() {
		// Four questions share one picture in GUESSMULTI_16; every other game has one question per
		// picture.
		return Configuration.GAME_NAME_GUESSMULTI_16.equalsIgnoreCase(Configuration.getInstance().getGameName())?4:1;
	}
	
	/**
	 * Fills the header, the question text and the answer buttons for currentQuestion, and on
	 * question 0 also loads the picture. An exception from a missing or unreadable resource
	 * reaches the caller, where onViewCreated shows it as a toast and checkAnswer logs it.
	 */
	private void fillQuestion() throws QuizPlatformException, IOException {

		AleatoryImageInFolderQuestion quest = (AleatoryImageInFolderQuestion) Game.getInstance()
				.getCurrentQuestion();

		TextView headerText = (TextView) getView().findViewById(R.id.lblHeader);
		// A null or empty header falls back to the app's name.
		if (quest.getHeader() != null && quest.getHeader().length() > 0) {
			headerText.setText(quest.getHeader());
		} else {
			int idAppName = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("app_name", "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
			String appName = Configuration.getInstance().getActivityReferenceGame().getString(idAppName);
			headerText.setText(appName);
		}
		
		
		TextView questText = (TextView) getView().findViewById(R.id.lblQuestion);
		
		if (quest.getQuestion() != null) {
			questText.setText(quest.getQuestion());
		}
		else {
			int idLevelDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("level_descriptions", "array", Configuration.getInstance().getActivityReferenceGame().getPackageName());
			String[] levelDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getStringArray(idLevelDescriptions);
			
			// The level id indexes the level_descriptions array, so the array needs an entry for
			// every level id in use.
			questText.setText(levelDescriptions[Game.getInstance().getCurrentLevel().getId()]);
		}
		if (getNumberQuestionsInScreen() > 1) {
			int idQuestionDescription = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("question_descriptions", "array", Configuration.getInstance().getActivityReferenceGame().getPackageName());
			String[] questionDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getStringArray(idQuestionDescription);
			// In the multi-question game the text becomes, for example, "2/4 - " plus the second
			// entry of question_descriptions, replacing the text set above.
			questText.setText((currentQuestion+1)  + "/" + getNumberQuestionsInScreen()+" - " +questionDescriptions[currentQuestion]);
		}
		
		// The controller fills the option list for this question index before the buttons read it.
		AleatoryImageInFolderCtrl.getInstance().fill(quest, currentQuestion);
			
		if (this.currentQuestion==0) {
			// Read img from resources
			int idImg = getResources().getIdentifier(quest.getImg(), "drawable", getActivity().getPackageName());
			InputStream is = getResources().openRawResource(idImg);
	
			// Decodes the picture named by the question from its drawable resource; the stream is
			// closed right after.
			fullImage = BitmapFactory.decodeStream(is);
			is.close();
			// Get image base
			 currentImage = getMutable(Bitmap.createBitmap(fullImage.getWidth(), fullImage.getHeight(), Bitmap.Config.ARGB_8888));
			
			currentCanvas = new Canvas(currentImage);
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			p.setColor(Color.argb(0,255,255,255));
			currentCanvas.drawRect(new Rect(0, 0, currentImage.getWidth(), currentImage.getHeight()), p);
		}

		int index=1;
		// Each option maps to the button btnOption1, btnOption2 and so on, looked up by id name.
		for (Option option : quest.getOptionList()) {
			int idImg = getResources().getIdentifier("btnOption" + index, "id", getActivity().getPackageName());
			ImageView imgOption = (ImageView) getView().findViewById(idImg);
			if (this.currentQuestion>0) {
				// Resets the background that a correct answer on the previous question turned
				// green.
				imgOption.setBackgroundResource(R.drawable.custom_btn_flag);
			}
			imgOption.setEnabled(true);
			
			Log.i(Configuration.TAG, "1.-"+option.getText());
			
			String prefix = "result_";
			// Question 0 uses "result_" and question 2 uses "result2_"; for option text x the
			// string looked up is result2_x, whose value is the team name.
			if (this.currentQuestion>0) {
				prefix = "result"+this.currentQuestion+"_"; 
			}
			
			int idTeam = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(prefix + option.getText(), "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
			String teamName = Configuration.getInstance().getActivityReferenceGame().getString(idTeam);
			
			int idTeamImage = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(teamName, "drawable", getActivity().getPackageName());
			// The team name is also tried as a drawable name; id 0 means there is no such
			// drawable, and the name is drawn as text instead.
			if (idTeamImage != 0) {
				Log.i(Configuration.TAG, "2.-"+option.getText());
				imgOption.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (option.isCorrect()) {
					imgOption.setImageResource(idTeamImage);
				}
				else {
					imgOption.setImageResource(idTeamImage);
				}
			}
			else {
				// Drawn at the view's size once it is laid out: before layout that size is 0.
				imgOption.post(new Runnable() {
					@Override
					public void run() {
						imgOption.setImageBitmap(createBitmapFromText(teamName, imgOption.getWidth(), imgOption.getHeight()));
					}
				});
			}
			
			// checkAnswer reads this tag back to find the option.
			imgOption.setTag(option.getId());
			
			imgOption.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkAnswer(v);
				}
			});
			
			imgOption.invalidate();

			index++;
		}
		
		// index is now one past the last filled button; with three options only btnOption4 is
		// hidden.
		for (int i=index; i <= 4; i++) {
			int idImg = getResources().getIdentifier("btnOption" + i, "id", getActivity().getPackageName());
			ImageView imgOption = (ImageView) getView().findViewById(idImg);
			
			imgOption.setVisibility(View.GONE);
		}
	}

	/**
	 * Draws the text in white, 25 px, bold italic sans serif, centred horizontally on a bitmap of
	 * the given size. Width and height must be above 0, or createBitmap throws.
	 */
	private Bitmap createBitmapFromText(String text, int width, int height) {
		final Bitmap dest = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		
		String yourText = removeUselessPrefix(text);
		Canvas cs = new android.graphics.Canvas(dest);

		Paint tPaint = new Paint();
		tPaint.setTextSize(25);
		tPaint.setColor(Color.WHITE);
		Typeface typeface = Typeface.create(Typeface.SANS_SERIF,
				Typeface.BOLD_ITALIC);

		tPaint.setTypeface(typeface);

		// The width of "yY" stands in for the text height, and half of it lifts the baseline above
		// the vertical centre.
		float heightText = tPaint.measureText("yY");
		float widthText = tPaint.measureText(yourText);
		float x_coord = width / 2 - widthText / 2;

		cs.drawText(yourText, x_coord, height / 2 - heightText / 2, tPaint);

		return dest;
	}

	/**
	 * Strips "escudo_" and the next three characters, then turns underscores into spaces, so
	 * "escudo_abcreal_club" becomes "REAL CLUB". Any other text is only uppercased.
	 */
	private String removeUselessPrefix(String text) {
		String res = text;
		if ((res != null) && (res.startsWith("escudo_"))) {
			res = res.substring("escudo_".length() + 3);
			res = res.replace("_", " ");
			res = res.toUpperCase();
		}

		return res.toUpperCase();
	}

	private void paintScreenFrame1(final int step) {

		Handler mHandler = new Handler();
		final View v = getView().findViewById(R.id.imgQuestion);
		if (step == 0) {
			v.setVisibility(View.GONE);
		} else if (step == 1) {
			TranslateAnimation animate = new TranslateAnimation(0, v.getWidth(), 0, 0);
			animate.setDuration(500);
			animate.setFillAfter(false);
			v.startAnimation(animate);
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
		}

		if (step < 2) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int kk = step;
					paintScreenFrame1(kk++);
				}
			}, 2000);
		}
	}

}
