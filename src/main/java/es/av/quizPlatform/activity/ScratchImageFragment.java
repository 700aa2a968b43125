/*
 * Shows a picture question as a scratch card: the picture starts hidden and the player reveals it
 * by dragging over it, then picks one of up to four answer buttons. onViewCreated loads the
 * current question from Game and scales its image to the screen. It keeps that image in fullImage
 * and displays a transparent bitmap of the same size, currentImage, drawn through currentCanvas.
 * Each touch sample goes to touch, which copies a square of pixels from fullImage into
 * currentImage, and forcePaint redisplays the result. checkAnswer reports a right choice to the
 * hosting QuestionActivity after a second, or a wrong one at once while showing that option's
 * image on its button.
 */
package es.av.quizPlatform.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.ctrl.AleatoryImageInFolderCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;

import java.io.InputStream;

public class ScratchImageFragment extends QuestionFragment {

	static private boolean first = true;
	protected Bitmap currentImage = null;
	protected Canvas currentCanvas = null;
	protected Bitmap fullImage = null;

	/**
	 * Last point that revealed a square. Starting at 1000, 1000 means a first touch is skipped
	 * only if it lands within half a square of that point.
	 */
	private int lastX = 1000;
	private int lastY = 1000;

	public ScratchImageFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scratchimage, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		try {
			setBackground(R.id.layoutParent);

			final AleatoryImageInFolderQuestion quest = (AleatoryImageInFolderQuestion) Game.getInstance().getCurrentQuestion();

			// Header - top
			TextView headerText = ((TextView) getView().findViewById(R.id.lblHeader));
			// A missing or empty header falls back to the game's app_name string.
			if (quest.getHeader() != null && quest.getHeader().length() > 0) {
				headerText.setText(quest.getHeader());
			} else {
				// Get name from strings.xml generic question.
				int idAppName = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("app_name", "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
				String appName = Configuration.getInstance().getActivityReferenceGame().getString(idAppName);
				headerText.setText(appName);
			}

			// Question area
			TextView questText = ((TextView) getView().findViewById(R.id.lblQuestion));
			if (quest.getQuestion() != null) {
				questText.setText(quest.getQuestion());
			}

			// The question area is then overwritten with the current level's description, indexed
			// by level id; an id outside the array throws and ends setup through the catch below.
			int idLevelDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("level_descriptions", "array", Configuration.getInstance().getActivityReferenceGame().getPackageName());
			String[] levelDescriptions = Configuration.getInstance().getActivityReferenceGame().getResources().getStringArray(idLevelDescriptions);

			questText.setText(levelDescriptions[Game.getInstance().getCurrentLevel().getId()]);

			// The question is filled through AleatoryImageInFolderCtrl before its image name and
			// option list are read below.
			AleatoryImageInFolderCtrl.getInstance().fill(quest);

			// Getting the image from the file name
			int idImg = getResources().getIdentifier(quest.getImg(), "drawable", getActivity().getPackageName());

			InputStream is = getResources().openRawResource(idImg);

			fullImage = BitmapFactory.decodeStream(is);
			is.close();

			/* Getting the width/Height of the screen */
			Display display = Configuration.getInstance().getActivityReference().getWindowManager().getDefaultDisplay();

			// Leave 200 px of the screen height for the rest of the layout
			int height = display.getHeight() - 200;
			int width = display.getWidth();

			// Adjust the dimensions to the image's aspect ratio: an image relatively taller than
			// the free area keeps its height, any other its width
			if (fullImage.getWidth() * height < fullImage.getHeight() * width) {
				// Example: a 400x800 image in a 1080x1720 area gives 400*1720 < 800*1080, so width
				// becomes 1720*0.5 = 860 and height stays 1720; an 800x400 image instead keeps
				// width 1080 and gets height 540.
				double porc = (double) fullImage.getWidth() / (double) fullImage.getHeight();
				Log.i(Configuration.TAG, "\t Adjusting mode 2. PERCENTAGE " + porc);
				width = (int) (height * porc);
			} else {
				double porc = (double) fullImage.getHeight() / (double) fullImage.getWidth();
				Log.i(Configuration.TAG, "\t Adjusting mode 3. PERCENTAGE " + porc);
				height = (int) (width * porc);
			}
			ImageView imgToShow = (ImageView) getView().findViewById(R.id.imgQuestion);
			// The view gets exactly the bitmap's size, so touch coordinates on the view map one to
			// one onto pixels of fullImage and currentImage.
			imgToShow.getLayoutParams().height = height;
			imgToShow.getLayoutParams().width = width;

			// fullImage is replaced by its scaled copy, which is the version touch copies from.
			fullImage = Bitmap.createScaledBitmap(fullImage, width, height, true);

			// paint empty square to show
			currentImage = getMutable(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
			// Drawing a fully transparent rectangle on a new ARGB_8888 bitmap leaves every pixel
			// transparent, so nothing of the picture shows until squares are copied in.
			currentCanvas = new Canvas(currentImage);
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			p.setColor(Color.argb(0, 255, 255, 255));
			currentCanvas.drawRect(new Rect(0, 0, currentImage.getWidth(), currentImage.getHeight()), p);
			imgToShow.setImageBitmap(currentImage);
			imgToShow.invalidate();

			// Options
			int index = 1;
			// Buttons are matched to options by order through ids named btnOption1, btnOption2 and
			// so on; the layout must provide one button for each option.
			for (Option option : quest.getOptionList()) {

				// Getting the button
				idImg = getResources().getIdentifier("btnOption" + index, "id", getActivity().getPackageName());
				final Button imgOption = (Button) getView().findViewById(idImg);

				imgOption.setText(option.getText());

				int idTxtBtn = 0;
				// In the GuessTeam 15 game the label comes from a string named result_ plus the
				// option text; in other games the option text itself is the string name.
				if (Configuration.getInstance().getGameName().equalsIgnoreCase(Configuration.GAME_NAME_GUESSTEAM_15)) {
					idTxtBtn = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier("result_" + option.getText(), "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
				} else {
					idTxtBtn = Configuration.getInstance().getActivityReferenceGame().getResources().getIdentifier(option.getText(), "string", Configuration.getInstance().getActivityReferenceGame().getPackageName());
				}
				// With no such string the label is built from the option text by
				// parseNameFromFileName; a string longer than 20 characters is cut to its first
				// 20.
				if (idTxtBtn == 0) {
					// No lo pillo por texto
					String parsedName = parseNameFromFileName(option.getText());
					imgOption.setText(parsedName);
				} else if (Configuration.getInstance().getActivityReferenceGame().getString(idTxtBtn).length() > 20) {
					// El texto es mayor de 20
					imgOption.setText(Configuration.getInstance().getActivityReferenceGame().getString(idTxtBtn).substring(0, 20));
				} else {
					imgOption.setText(Configuration.getInstance().getActivityReferenceGame().getString(idTxtBtn));
				}

				// The option id is kept in the tag so checkAnswer can look the option up again.
				imgOption.setTag(Integer.valueOf(option.getId()));

				imgOption.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						checkAnswer(v);

					}
				});
				index++;
			}

			// Ocultamos los botones que no se usan...
			for (int i = index; i <= 4; i++) {
				// Buttons after the last option, up to btnOption4, are hidden; with two options,
				// btnOption3 and btnOption4 disappear.
				int idOption = getResources().getIdentifier("btnOption" + i, "id", getActivity().getPackageName());
				Button imgOption = (Button) getView().findViewById(idOption);
				imgOption.setVisibility(Button.GONE);
			}

			ImageView img = ((ImageView) getView().findViewById(R.id.imgQuestion));
			img.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					// Multitouch
					final int historySize = motionEvent.getHistorySize();
					final int pointerCount = motionEvent.getPointerCount();
					// The first pointer's current point is handled first, then every batched
					// historical point of every pointer, so a fast drag reveals a trail rather
					// than only its final spot.
					touch(motionEvent.getX(), motionEvent.getY());
					for (int h = 0; h < historySize; h++) {
						for (int p = 0; p < pointerCount; p++) {
							float upx = motionEvent.getHistoricalX(p, h);
							float upy = motionEvent.getHistoricalY(p, h);
							touch(upx, upy);
						}
					}

					forcePaint();
					// Returning true consumes the down event, which keeps the following move
					// events coming to this listener.
					return true;
				}
			});

		} catch (Exception e) {
			// Errors
			Toast.makeText(getActivity(), "Unable to load......" + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Builds a display name from an option's file name. A name starting with jugador_ loses that
	 * prefix; in the Scratch Euro 16 game everything up to and including the first underscore is
	 * removed instead. Remaining underscores become spaces, and the first letter and each letter
	 * after a space are uppercased, so jugador_abc_def gives Abc Def. Any exception returns the
	 * input unchanged.
	 */
	private String parseNameFromFileName(String fileName) {
		try {
			String s = "";

			if (fileName.startsWith("jugador_")) {
				fileName = fileName.substring("jugador_".length());
				fileName = fileName.replace("_", " ");
				boolean nextUppercase = true;
				s = "";
				for (int i = 0; i < fileName.length(); i++) {
					if (nextUppercase) {
						s += ("" + fileName.charAt(i)).toUpperCase();
						nextUppercase = false;
					} else {
						s += (fileName.charAt(i));
						if (fileName.charAt(i) == ' ') {
							nextUppercase = true;
						} else {
							nextUppercase = false;
						}
					}
				}				
			} else if (Configuration.GAME_NAME_SCRATCH_EURO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {

				// With no underscore, indexOf gives -1 and substring(0) keeps the whole name.
				int underscoreIndex = fileName.indexOf("_");
				fileName = fileName.substring(underscoreIndex + 1);
				fileName = fileName.replace("_", " ");
				boolean nextUppercase = true;
				s = "";
				for (int i = 0; i < fileName.length(); i++) {
					if (nextUppercase) {
						s += ("" + fileName.charAt(i)).toUpperCase();
						nextUppercase = false;
					} else {
						s += (fileName.charAt(i));
						if (fileName.charAt(i) == ' ') {
							nextUppercase = true;
						} else {
							nextUppercase = false;
						}
					}
				}
			} else {
				// Otherwise the file name is shown as is
				s = fileName;
			}
			return s;

		} catch (Exception e) {
			return fileName;
		}

	}

	protected void checkAnswer(View view) {

		Log.d(Configuration.TAG, "Pressed id " + view.getTag());
		
		 // The chosen option is found again by the id stored in the button's tag.
		 Button btn = (Button) view; AleatoryImageInFolderQuestion quest =
		  (AleatoryImageInFolderQuestion) Game.getInstance().getCurrentQuestion(); Option
		  optionSelected = quest.getOptionList().getOptionById((Integer)
		  view.getTag());
		 
		
		  if (optionSelected.isCorrect()) {
			  
			  // Right answer
			  btn.setBackgroundColor(Color.GREEN); btn.setEnabled(false);
			  btn.invalidate();
			  // The green button stays on screen for one second before successOption runs; the UI
			  // thread is not held meanwhile.
			  btn.postDelayed(new Runnable() {
				  @Override
				  public void run() {
					  // If the fragment was detached during the delay, getActivity would give
					  // null, so nothing is reported.
					  if (!isAdded()) {
						  return;
					  }
					  // The name passed on is the button label as shown, which may be the resolved
					  // string or its 20-character cut; the option text is passed separately.
					  String playerName = "" + btn.getText();
  			  
					  ((QuestionActivity) getActivity()).successOption(true,playerName, fullImage,optionSelected.getText());
				  }
			  }, 1000);
		  }
		  else {
			  
			  // Wrong answer - Disable button and show the image of the chosen option
				btn.setBackgroundColor(Color.RED);
				((QuestionActivity) getActivity()).failOption();
				btn.setBackgroundColor(Color.RED);
				btn.setEnabled(false);
				btn.invalidate();
				
				// The chosen option's text is used as a drawable name for the picture shown on the
				// button.
				Option option = quest.getOptionById((Integer) view.getTag());
				int idFail = getResources().getIdentifier(option.getText(), "drawable", getActivity().getPackageName());
				
				Bitmap img = BitmapFactory.decodeResource(getResources(), idFail);				
				// The thumbnail is 80% of the button's height wide and 70% tall, so a 100 px
				// button gives 80 by 70; it is placed to the left of the label.
				float newWidth = btn.getHeight() * 0.8f;
				float newHeight = btn.getHeight() * 0.7f;				
				Bitmap thumb = Bitmap.createScaledBitmap(img, (int) newWidth, (int) newHeight, true);
				Drawable d1 = new BitmapDrawable(thumb);
				
				btn.setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null);
								
				img.recycle();
		 }			 

	}

	/**
	 * This question type draws nothing beyond the scratch image.
	 */
	@Override
	public void paintAdditionalInfo() {

	}

	/**
	 * Reveals a square of about 25 dp whose top-left corner is the touch point. At density 2 the
	 * square is 50 px, and a touch is skipped when it is within 25 px of the last revealed point
	 * on both axes.
	 */
	private void touch(float touchX, float touchY) {

		Log.i(Configuration.TAG, "ScratchImageFragment  onTouch " + touchX + "-" + touchY +"-"+fullImage.getWidth()+"-"+fullImage.getHeight());

		try {
			float dpPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
			int squaresize = (int) dpPixels;

			// Si queda cerca del último punto pintado no lo pinto
			int distanceX = Math.abs(lastX - (int) touchX);
			int distanceY = Math.abs(lastY - (int) touchY);

			// Only a point far enough away on at least one axis reveals a new square, which limits
			// pixel copying during a drag.
			if (distanceX < squaresize / 2 && distanceY < squaresize / 2) {
				Log.i(Configuration.TAG, "ScratchImageFragment  lo ignoro " + distanceX + "-" + distanceY);
			} else {
				lastX = (int) touchX;
				lastY = (int) touchY;

				// transfer pixels from the full image to the current image
				int[] pixelsToCopy = new int[squaresize * squaresize];
				// Both bitmaps have the same size, so the same rectangle is read and written. A
				// square reaching past the right or bottom edge makes getPixels throw
				// IllegalArgumentException; the catch logs it and nothing is revealed for that
				// point.
				fullImage.getPixels(pixelsToCopy, 0, squaresize, (int) touchX, (int) touchY, squaresize, squaresize);
				currentImage.setPixels(pixelsToCopy, 0, squaresize, (int) touchX, (int) touchY, squaresize, squaresize);

			}

		} catch (Exception e) {
			Log.i(Configuration.TAG, "ScratchImageFragment  ERROR onTouch " + e.getMessage());
		}
	}

	/**
	 * Setting the same bitmap again and invalidating makes the ImageView redraw the pixels that
	 * touch changed.
	 */
	private void forcePaint() {
		ImageView img = ((ImageView) getView().findViewById(R.id.imgQuestion));
		img.setImageBitmap(currentImage);
		img.invalidate();
	}
}
