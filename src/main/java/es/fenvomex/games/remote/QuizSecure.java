/*
 * Authenticated variant of the quiz operations: each takes a request object plus a ServiceAuth,
 * while authenticate exchanges raw byte arrays.
 */
package es.fenvomex.games.remote;

public interface QuizSecure {

	byte[] authenticate(byte[] call);
	
	void registerNickName(RequestRegisterNickName registerNick, ServiceAuth auth) throws QuizGameError;

	ScoreList getUserPosition(RequestScorePosition userScore, ServiceAuth auth) throws QuizGameError;

	ScoreList getScorePosition(RequestScorePosition userScore, ServiceAuth auth) throws QuizGameError;
	
	String[] getGameAds(RequestGameAds gameAds, ServiceAuth auth) throws QuizGameError;

}
