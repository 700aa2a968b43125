/*
 * Keeps the state of one quiz session in a single shared instance: lives, starting seconds, score,
 * current level, current question, wrong answers on that question and statistics. The static block
 * sets the base lives and seconds from the configured game name, and newGame resets the session
 * from them and adds subscription bonuses. Calls are expected in this order: newGame (and
 * optionally forceCurrentLevel), then newQuestion, then successInLevel or failInLevel for each
 * answer, then nextLevel when a level is completed. getSuccessSecondsPerLevel and updateStats read
 * the wrong-answer count, so they must run before newQuestion or nextLevel reset it.
 */
package es.av.quizPlatform.util;

import android.util.Log;

import es.av.quizPlatform.base.Level;
import es.av.quizPlatform.base.LevelList;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.base.Statistic;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.ctrl.QuestionsCtrl;

public class Game {	
	/**
	 * Base lives and seconds, set once per process by the static block and copied by newGame
	 * before bonuses are added.
	 */
	private static int CONFIG_INIT_LIFES;	
	private static int CONFIG_INIT_TIME;
	private static Game instance;
	
	/**
	 * Levels appended by nextLevel; newGame does not clear it.
	 */
	private LevelList historialLevel= new LevelList();
	private Question currentQuestion;
	private int score;
	private int lifes;	
	private int secondsInLevel;	
	private Level currentLevel;
	/**
	 * Wrong answers on the current question; newQuestion and nextLevel reset it to 0, and it
	 * decides points, bonus seconds and statistics.
	 */
	private int failsInQuestion;	
	private Statistic statistic=new Statistic();
	/**
	 * Set by forceCurrentLevel and setOnlyOneLevel only; newGame leaves it unchanged.
	 */
	private boolean onlyOneLevel=false;
	
	static{
		//common config
		CONFIG_INIT_LIFES=3;	
		CONFIG_INIT_TIME=60;	
		
		//particular config for HangmanSport
		if(Configuration.GAME_NAME_HANGMANSPORT_16.equalsIgnoreCase(Configuration.getInstance().getGameName())){
			// Checks run in order and each later match overrides earlier values, so HangmanSport
			// starts with 150 seconds and 5 lives instead of 60 and 3.
			CONFIG_INIT_TIME=150;
			CONFIG_INIT_LIFES=5;
		}
		
		//particular config for GuessPlayer
		if(Configuration.GAME_NAME_GUESSPLAYER_15.equalsIgnoreCase(Configuration.getInstance().getGameName())){
			CONFIG_INIT_TIME=45;
			CONFIG_INIT_LIFES=3;
		}
		
		//particular config for Test
		if(Configuration.GAME_NAME_TEST.equalsIgnoreCase(Configuration.getInstance().getGameName())){
			CONFIG_INIT_TIME=250;
			CONFIG_INIT_LIFES=50;
		}
		
		//particular config for GuessPlayerPro
		if(Configuration.GAME_NAME_GUESSPLAYERPRO_16.equalsIgnoreCase(Configuration.getInstance().getGameName())){			
			CONFIG_INIT_LIFES=5;
		}
		
		//particular config for GuessMulti
		if(Configuration.GAME_NAME_GUESSMULTI_16.equalsIgnoreCase(Configuration.getInstance().getGameName())){			
			CONFIG_INIT_LIFES=5;
		}
		
		//time disabled: practically unlimited time
		if(Configuration.getInstance().getPropertyValue("game.time.enable","true").equalsIgnoreCase("false")){
			// Runs after every per-game check, so game.time.enable=false overrides any game's
			// starting seconds.
			CONFIG_INIT_TIME=99999250;	
		}
	}
	
	
	private Game() {
	}

	
	/**
	 * Created lazily on the first call; later calls return the same object.
	 */
	public static Game getInstance(){
		if(instance==null){
			instance = new Game();
		}
		return instance;
	}
	
	public void newGame(){
		Log.i(Configuration.TAG,"New game......");
		
		//restart levels
		LevelsCtrl.getInstance().newGame();
		// Bonuses below are added to these bases, e.g. HangmanSport with PREMIUM1 and PREMIUM2
		// gets 150+100+200 = 450 seconds, and with PREMIUM3 and PREMIUM4 gets 5+3+5 = 13 lives.
		lifes = CONFIG_INIT_LIFES;
		secondsInLevel=CONFIG_INIT_TIME;
		
		//Custom configuration by version
		if(Configuration.GAME_NAME_HANGMANSPORT_16.equals(Configuration.getInstance().getGameName())){
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM1)){
				secondsInLevel+=100;
			}
			
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM2)){
				secondsInLevel+=200;
			}
			
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM3)){
				lifes+=3;
			}
			
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM4)){
				lifes+=5;
			}
			
		}
		
		if(Configuration.GAME_NAME_GUESSPLAYER_15.equals(Configuration.getInstance().getGameName())){
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM1)){
				secondsInLevel+=100;
			}
			
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM2)){
				lifes+=3;
			}
			
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM3)){
				lifes+=5;
			}
			
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM4)){
			}
			
		}
		
		if(Configuration.GAME_NAME_GUESSPLAYERPRO_16.equals(Configuration.getInstance().getGameName())){
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM1)){
				lifes+=3;
			}
			
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM2)){
				lifes+=5;
			}
			
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM3)){
				lifes+=25;
			}
			
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM4)){
				lifes+=50;
			}
			
		}
		
		if(Configuration.GAME_NAME_NBA_16.equals(Configuration.getInstance().getGameName())){
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM1)){
				secondsInLevel+=100;
			}
			
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM2)){
				lifes+=3;
			}
			
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM3)){
				lifes+=5;
			}
			
		}
		
		if(Configuration.GAME_NAME_SCRATCH_EURO_16.equals(Configuration.getInstance().getGameName())){
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM1)){
				secondsInLevel+=100;
			}
			
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM2)){
				lifes+=3;
			}
			
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM3)){
				lifes+=5;
			}
			
		}		
		
		// Read after LevelsCtrl.newGame, so it is the restarted first level; it also replaces any
		// level set earlier by forceCurrentLevel.
		currentLevel = LevelsCtrl.getInstance().getCurrentLevel();		
		QuestionsCtrl.getInstance().reset();
		
		
		//reset stats
		statistic = new Statistic();
		score = 0;
	}		
	
	
	public int getScore() {
		return score;
	}

	
	public Level getCurrentLevel() {
		return currentLevel;
	}
	
	/**
	 * Call after newGame, since newGame overwrites currentLevel.
	 */
	public void forceCurrentLevel(Level level) {
		this.currentLevel = level;
		this.onlyOneLevel = true;
	}
	
	
	public Question newQuestion() {
		// Needs currentLevel set by newGame or forceCurrentLevel first.
		currentQuestion =  QuestionsCtrl.getInstance().getAleatoryQuestion(currentLevel.getId());
		failsInQuestion=0;
		return currentQuestion;
	}
	
	
	public Question getCurrentQuestion() {
		return currentQuestion;	
	}


	public Level getLevel() {
		return currentLevel;
	}


	/**
	 * Points depend on wrong answers before the right one: 0 gives 5, 1 gives 3, 2 or more give 0;
	 * for the three games below with PREMIUM4 these double to 10, 6 and 0.
	 */
	public boolean successInLevel() {
		currentLevel.addSuccess();
		int pointsToAdd=0;
		
		//points
		if(failsInQuestion==0){
			pointsToAdd=5;
		}else if(failsInQuestion==1){
			pointsToAdd=3;
		}
		
		//Additional points by game
		if(Configuration.GAME_NAME_GUESSPLAYER_15.equals(Configuration.getInstance().getGameName())){
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM4)){
				pointsToAdd = 2 * pointsToAdd;
			}			
		}	
		
		
		if(Configuration.GAME_NAME_NBA_16.equals(Configuration.getInstance().getGameName())){
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM4)){
				pointsToAdd = 2 * pointsToAdd;
			}			
		}
		
		if(Configuration.GAME_NAME_SCRATCH_EURO_16.equals(Configuration.getInstance().getGameName())){
			if(Configuration.getInstance().isSubscribed(Configuration.SKU_PREMIUM4)){
				pointsToAdd = 2 * pointsToAdd;
			}			
		}
		
		//add points
		score+=pointsToAdd;
		
		// The caller uses true to move on with nextLevel.
		return currentLevel.isCompleted();  
	}
	
	public boolean failInLevel() {
		failsInQuestion++;
		lifes--;
		
		// True only when the count reaches exactly 0, e.g. 1 life then a wrong answer returns
		// true; starting from 0 it goes to -1 and returns false.
		return (lifes == 0);
	}


	/**
	 * Adds the level's points and the extra points, e.g. score 40, level points 20 and extra 15
	 * give 75, then adds the level's bonus lives before advancing.
	 */
	public void nextLevel(long extraPoints) {
		historialLevel.add(currentLevel);
		score = score + currentLevel.getPoints();
		// The sum is computed as a long and then cast down to int.
		score = (int)(score+extraPoints);
		
		//add the completed level's additional lifes
		lifes=lifes + currentLevel.getAdditionalLifes();
		failsInQuestion=0;
		
		//get next level
		currentLevel = LevelsCtrl.getInstance().nextLevel();
	}
	
	public int getSuccessSecondsPerLevel() {
		// With extra time 30, no wrong answers gives 30, one gives 15 and more give 0; integer
		// division turns 15 into 7.
		return failsInQuestion==0 ? currentLevel.getExtraTime() : (failsInQuestion==1 ? currentLevel.getExtraTime()/2 : 0);
	}


	public int getLifes() {
		return lifes;
	}


	public void setLifes(int lifes) {
		this.lifes = lifes;
	}


	public void updateStats() {
		// Call before newQuestion or nextLevel resets the count, or it records 0.
		statistic.update(failsInQuestion);
	}


	public Statistic getStatistic() {
		return statistic;
	}

	
	public int getSecondsInLevel() {
		return secondsInLevel;
	}


	public boolean isOnlyOneLevel() {
		return onlyOneLevel;
	}


	public void setOnlyOneLevel(boolean onlyOneLevel) {
		this.onlyOneLevel = onlyOneLevel;
	}
	
	
		
	
}
