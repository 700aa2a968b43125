/*
 * Game-specific launch activity that sets up shared Configuration around the general platform load
 * activity's startup.
 */
package es.av.quizPlatform.guessSportman15.activity;

import android.os.Bundle;

import es.av.quizPlatform.util.Configuration;

public class LoadActivity extends es.av.quizPlatform.activity.LoadActivity{

	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The game activity is registered before the superclass setup runs, so that setup can
        // already reach it.
        Configuration.getInstance().setActivityReferenceGame(this);
    	super.onCreate(savedInstanceState);                
    	// This runs after the superclass setup, so this game name replaces any name assigned
    	// during it.
    	Configuration.getInstance().setGameName(Configuration.GAME_NAME_SPORTPLAYER_15);    	
    }
	
}
