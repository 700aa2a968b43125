/*
 * Shows a question made of a picture plus text options, and reacts when one of those options is
 * tapped. When the view is ready, it loads the drawable named by the current question from the
 * Game singleton into the picture view. Progressive questions skip that load here. On a tap, the
 * option id stored in the button's tag is checked against the same current question. A correct
 * answer turns the button green and, one second later, hands the decoded picture to
 * QuestionActivity.successOption. A wrong one turns it red and calls failOption at once.
 */
package es.av.quizPlatform.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import es.av.quizPlatform.base.ImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.base.MultipleTextChoiceQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.base.ProgressiveImageWithMultipleTextChoiceQuestion;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.Game;

import java.io.IOException;
import java.io.InputStream;

/**
 * This {@link MultipleTextChoiceFragment} shows a {@link ImageWithMultipleTextChoiceQuestion}.
 * The layout for the UI is fragment_imagewithmultipletextchoice.xml  
 */
public class ImageWithMultipleTextChoiceFragment extends MultipleTextChoiceFragment {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passes false for attachToRoot because the fragment framework adds the returned view to
		// the container itself.
		View view = inflater.inflate(R.layout.fragment_imagewithmultipletextchoice, container, false);
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setBackground(R.id.layoutParent);
		
		// The cast expects the current question to be an image question; any other type throws
		// here, outside the try below.
		ImageWithMultipleTextChoiceQuestion quest = (ImageWithMultipleTextChoiceQuestion) Game.getInstance().getCurrentQuestion();
		Log.i(Configuration.TAG, "ANSWER " + quest.getImage());
		if(!(Game.getInstance().getCurrentQuestion() instanceof ProgressiveImageWithMultipleTextChoiceQuestion)) {
			try {
	            // getIdentifier looks up the image name at run time and returns 0 when no drawable
	            // has that name; openRawResource then throws, and the catch below shows the toast.
	            int idImg = getResources().getIdentifier(quest.getImage(), "drawable", getActivity().getPackageName());   
	            
				InputStream is = getResources().openRawResource(idImg);
				
				// getView() is non-null here, because onViewCreated runs only after onCreateView
				// has returned the view.
				ImageView imgQuestion = (ImageView) getView().findViewById(R.id.imgQuestion);
				// The size is logged before and after the bitmap is set; before the first layout
				// pass, both values can be 0.
				Log.i(Configuration.TAG, imgQuestion.getWidth() + " - " + imgQuestion.getHeight());
				imgQuestion.setImageBitmap(BitmapFactory.decodeStream(is));
				// The stream is closed only after decodeStream has read it in full.
				is.close();
				//Forzamos redibujado
				imgQuestion.invalidate();
				Log.i(Configuration.TAG, imgQuestion.getWidth() + " - " + imgQuestion.getHeight());

			} catch (Exception e) {
				// Any failure in the block, whether the name lookup, the stream or the decode,
				// ends in this long toast naming the image, and the question stays on screen
				// without a picture.
				Toast.makeText(getActivity(), "Error buscando imagen " + quest.getImage(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see es.av.quizPlatform.activity.MultipleTextChoiceFragment#checkAnswer(android.view.View)
	 */
	@Override
	protected void checkAnswer(View view) {
		// Each option button's tag must hold an Integer option id, which is cast and looked up on
		// the current question.
		Log.d(Configuration.TAG, "Pressed id " + view.getTag());
		MultipleTextChoiceQuestion quest = (MultipleTextChoiceQuestion) Game.getInstance().getCurrentQuestion();
		Option optionSelected = quest.getOptionById((Integer)view.getTag());
		if(optionSelected.isCorrect()) {
			view.setBackgroundColor(Color.GREEN);
			// The green button stays on screen for one second before success is reported; the UI
			// thread is not held meanwhile.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The fragment may have been detached during the one-second delay;
					// getResources and getActivity would then fail, so the callback returns
					// without reporting anything.
					if (!isAdded()) {
						return;
					}
					// The picture is decoded again from the same drawable name so the bitmap can
					// be passed to the activity along with the option text.
					int idImg = getResources().getIdentifier(((ImageWithMultipleTextChoiceQuestion)quest).getImage(), "drawable", getActivity().getPackageName());   
					InputStream is = getResources().openRawResource(idImg);
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					// A failed close is ignored, since the bitmap has already been decoded by
					// then.
					try {
						is.close();
					} catch (IOException e) {
						//Nothing
					}
					((QuestionActivity)getActivity()).successOption(true, optionSelected.getText(), bitmap, ((ImageWithMultipleTextChoiceQuestion)quest).getImage());
				}
			}, 1000);
		} else {
			// A wrong answer gets no delay: the button turns red and the activity is told right
			// away.
			view.setBackgroundColor(Color.RED);
			((QuestionActivity)getActivity()).failOption();
		}
		
	}
}
