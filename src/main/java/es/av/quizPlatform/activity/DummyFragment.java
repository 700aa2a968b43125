/*
 * Question fragment that only inflates a layout picked by game name, with the image-options layout
 * as the default; it paints nothing extra and only logs an error when asked to check an answer.
 */
package es.av.quizPlatform.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.av.quizPlatform.util.Configuration;

public class DummyFragment extends QuestionFragment {

	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		  View view=null;
	    // The last two arguments ensure LayoutParams are inflated
	    // properly.
		  
		  if (Configuration.GAME_NAME_GUESSPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName())
				  || Configuration.GAME_NAME_GUESSTEAM_15.equalsIgnoreCase(Configuration.getInstance().getGameName()) 
				  || Configuration.GAME_NAME_SPORTPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName()) 
				  ) {
			  view = inflater.inflate(R.layout.fragment_aleatoryimageinfolder, container, false);
		}
		else if (Configuration.GAME_NAME_MUNDIAL_15.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			view = inflater.inflate(R.layout.fragment_imagewithmultipletextchoice, container, false);
		}	
		else if (Configuration.GAME_NAME_HANGMANSPORT_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			view = inflater.inflate(R.layout.fragment_imagehangmansolution, container, false);
		}
		else if (Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			view = inflater.inflate(R.layout.fragment_imagewritesolution, container, false);
		}
		else if (Configuration.GAME_NAME_TEST.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			view = inflater.inflate(R.layout.fragment_imagewritesolution, container, false);
		}
		else if (Configuration.GAME_NAME_NBA_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			view = inflater.inflate(R.layout.fragment_scratchimage, container, false);
		}
		else if (Configuration.GAME_NAME_SCRATCH_EURO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			view = inflater.inflate(R.layout.fragment_scratchimage, container, false);
		}
		else {
			// Any game not named above gets the image-options layout.
			view = inflater.inflate(R.layout.fragment_aleatoryimageinfolder_withimages, container, false);
		}
		
	    return view;
	  
	  }

	@Override
	public void paintAdditionalInfo() {
		
	}

	/**
	 * Answers aren't handled here: a call only writes a debug log line.
	 */
	protected void checkAnswer(View view) {
		Log.d(Configuration.TAG, "ERROR!!!!!!!");
	}
	  
}
