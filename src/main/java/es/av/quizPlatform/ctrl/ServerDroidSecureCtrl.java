package es.av.quizPlatform.ctrl;

import es.av.quizPlatform.util.Configuration;
import es.fenvomex.crypto.CryptUtil;
import es.fenvomex.games.remote.QuizGameError;
import es.fenvomex.games.remote.QuizSecure;
import es.fenvomex.games.remote.QuizSecureServer;
import es.fenvomex.games.remote.RequestRegisterNickName;
import es.fenvomex.games.remote.RequestScorePosition;
import es.fenvomex.games.remote.ScoreList;
import es.fenvomex.games.remote.ServiceAuth;

import java.nio.charset.Charset;

/**
 * Client of the game's score server: registers nicknames and asks for the world ranking.
 * Every call is signed with the game's key (property game.server.key).
 */
public class ServerDroidSecureCtrl {

	/** Key in configuration.properties of the game's key for the signature */
	public final static String CONFIG_SERVER_KEY = "game.server.key";

	private static ServerDroidSecureCtrl instance = null;

	private ServerDroidSecureCtrl() {
	}

	/**
	 * Created on first use and then shared. AppTestSupport sets instance back to null so that each
	 * test starts with a new one.
	 */
	public static ServerDroidSecureCtrl getInstance() {
		if (instance == null) {
			instance = new ServerDroidSecureCtrl();
		}
		return instance;
	}

	/**
	 * Registers the nickname of the user for the game.
	 * @return 0 when registered, otherwise the server's error code
	 */
	public Integer registerNickName(String gameId, String userId, String nickName) {
		// Every call asks for a new challenge in serviceAuth, so each request is signed on its
		// own.
		QuizSecure server = connect();
		RequestRegisterNickName request = new RequestRegisterNickName();
		request.gameId = gameId;
		request.userId = userId;
		request.nickName = nickName;
		try {
			server.registerNickName(request, serviceAuth(server));
		} catch (QuizGameError e) {
			// The server's failure code is returned, not thrown, so callers compare the result
			// with 0.
			return e.getResult();
		}
		return 0;
	}

	/**
	 * Sends the score of the user and returns the game's ranking after it.
	 * A score of 0 only asks for the ranking.
	 */
	public ScoreList getScorePosition(String gameId, String userId, String nickName, int score) {
		QuizSecure server = connect();
		RequestScorePosition request = new RequestScorePosition();
		request.gameId = gameId;
		request.userId = userId;
		request.nickName = nickName;
		request.score = score;
		try {
			return server.getScorePosition(request, serviceAuth(server));
		} catch (QuizGameError e) {
			// The screens show the message of the exception
			throw new QuizGameError(e.getResult(), "Score server error " + e.getResult(), e);
		}
	}

	/**
	 * Signs a new call: sign = CMAC under the game's key over the server's challenge then the call.
	 */
	private ServiceAuth serviceAuth(QuizSecure server) {
		// A new 16-byte random value for every call, so two calls never sign the same bytes.
		byte call[] = CryptUtil.random(16);
		// The server's challenge is fetched before signing. It goes first in the signed data, and
		// the call bytes follow it.
		byte auth[] = server.authenticate(call);
		// The key is the UTF-8 bytes of the property's text. It is read again on every call.
		byte key[] = Configuration.getInstance().getPropertyValue(CONFIG_SERVER_KEY).getBytes(Charset.forName("UTF-8"));
		byte sign[] = CryptUtil.doMac(key, CryptUtil.concat(auth, call));
		return new ServiceAuth(auth, call, sign);
	}

	/**
	 * The connection to the remote score server.
	 */
	private QuizSecure connect() {
		// Shared server instance; AppTestSupport clears it between tests as well.
		return QuizSecureServer.getInstance();
	}

}
