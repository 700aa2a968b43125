/*
 * Holds a fixed array of Level objects, built once from the configured level count, and the index
 * of the level being played. Every level gets the same success count and extra seconds, which are
 * 60 by default and changed for two games. newGame resets every level and returns to index 0;
 * nextLevel advances one step.
 */
package es.av.quizPlatform.ctrl;

import android.util.Log;

import es.av.quizPlatform.base.Level;
import es.av.quizPlatform.util.Configuration;

import java.util.ArrayList;
import java.util.Arrays;

public class LevelsCtrl {

	private static LevelsCtrl instance= null;
	
	private Level[] levelList;
	
	
	private int currentLevel=0;

	public static int SUCCESS_PER_LEVEL = 10;


	private LevelsCtrl(){
		Log.i(Configuration.TAG, "Settings levels configuration......");
		
		this.levelList = new Level[Configuration.getInstance().getNumberLevels()];
		
		int extraSecondsPerLevel = 60;

		if (Configuration.GAME_NAME_HANGMANSPORT_16.equalsIgnoreCase(Configuration.getInstance().getGameName())) {
			extraSecondsPerLevel = 100;
		}else if(Configuration.GAME_NAME_GUESSPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName())){
			extraSecondsPerLevel = 45;
		}

		// Level 0 is passed 20 as its last argument, the same value level 1 receives from
		// levelIndex * 20.
		this.levelList[0]=new Level(0, extraSecondsPerLevel, SUCCESS_PER_LEVEL, 0, 20);
		for(int levelIndex=1; levelIndex<Configuration.getInstance().getNumberLevels();levelIndex++){
			int additionalLifesPerLevel = 0;
			// Levels 3, 6, 9 and so on get one additional life; all other levels get none.
			if(levelIndex%3==0){
				additionalLifesPerLevel=1;
			}
			this.levelList[levelIndex]=new Level(levelIndex, extraSecondsPerLevel, SUCCESS_PER_LEVEL, additionalLifesPerLevel, levelIndex * 20);
		}
	}
	
	public static LevelsCtrl getInstance(){
		if(instance==null){
			instance = new LevelsCtrl();
		}
		return instance;
	}
	
	public void newGame(){
		this.currentLevel=0;
		
		for(int i=0; i<Configuration.getInstance().getNumberLevels(); i++){
			this.levelList[i].reset();
		}
	}
	
	public Level getCurrentLevel(){
		return this.levelList[this.currentLevel];
	}
	
	/**
	 * The caller must not call this on the last level, because the index would then run past the
	 * end of the array.
	 */
	public Level nextLevel(){
		this.currentLevel++;
		return this.levelList[this.currentLevel];
	}

	
	public ArrayList<Level> getLevels(){
		// A new list is returned, so adding to or removing from it leaves the array unchanged, but
		// the Level objects themselves are shared.
		return  new  ArrayList<Level>(Arrays.asList(this.levelList));
	}
	
	
	/**
	 * Linear search by id; returns null when no level has that id.
	 */
	public Level getLevelById(int idSearch){
		for(Level l: this.levelList){
			if(l.getId()==idSearch){
				return l;
			}
		}
		return null;
	}
}
