/*
 * Remote quiz-game operations: nickname registration, score-position lookup and ad texts per
 * language, each failing with QuizGameError.
 */
package es.fenvomex.games.remote;

public interface QuizGame {
	
	void registerNickName(String nickname, String gameId, String userId) throws QuizGameError;

	ScoreList getScorePosition(String gameId, String userId, String deviceClass, Integer score) throws QuizGameError;
	
	String[] getGameAds(String gameId, String langId) throws QuizGameError;

}
