// STAND-IN for the game's remote score server (the QuizSecure service), which is not part of
// this project. It runs in-process and keeps everything in memory: challenges, nicknames and
// scores per game. ServerDroidSecureCtrl.connect() stands for the connection to it.
package es.fenvomex.games.remote;

import es.av.quizPlatform.ctrl.ServerDroidSecureCtrl;
import es.av.quizPlatform.util.Configuration;
import es.fenvomex.crypto.CryptUtil;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizSecureServer implements QuizSecure {

	private static QuizSecureServer instance = null;

	private final byte key[];
	/** challenge issued (auth) -> the call it was issued for */
	private final Map<ByteBuffer, byte[]> challenges = new HashMap<ByteBuffer, byte[]>();
	/** gameId -> nickname -> userId */
	private final Map<String, Map<String, String>> nickNames = new HashMap<String, Map<String, String>>();
	/** gameId -> scores, in the order they came */
	private final Map<String, List<Score>> scores = new HashMap<String, List<Score>>();

	/**
	 * The server every client reaches, holding the game's key of configuration.properties.
	 */
	public static synchronized QuizSecureServer getInstance() {
		if (instance == null) {
			instance = new QuizSecureServer(Configuration.getInstance().getPropertyValue(ServerDroidSecureCtrl.CONFIG_SERVER_KEY).getBytes(Charset.forName("UTF-8")));
		}
		return instance;
	}

	public QuizSecureServer(byte key[]) {
		this.key = key;
	}

	@Override
	public synchronized byte[] authenticate(byte[] call) {
		byte auth[] = CryptUtil.random(16);
		challenges.put(ByteBuffer.wrap(auth), call);
		return auth;
	}

	/**
	 * The call must carry a challenge this server issued for that call (each is used once),
	 * signed with the game's key over auth then call.
	 */
	private void check(ServiceAuth serviceAuth) {
		byte call[] = serviceAuth == null || serviceAuth.auth == null ? null : challenges.remove(ByteBuffer.wrap(serviceAuth.auth));
		if (call == null || !Arrays.equals(call, serviceAuth.call)
				|| !MessageDigest.isEqual(CryptUtil.doMac(key, CryptUtil.concat(serviceAuth.auth, call)), serviceAuth.sign)) {
			throw new QuizGameError(QuizGameError.ERR_AUTH_FAIL, "Authentication failed");
		}
	}

	@Override
	public synchronized void registerNickName(RequestRegisterNickName registerNick, ServiceAuth auth) throws QuizGameError {
		check(auth);
		Map<String, String> holders = nickNames.get(registerNick.gameId);
		if (holders == null) {
			holders = new HashMap<String, String>();
			nickNames.put(registerNick.gameId, holders);
		}
		String holder = holders.get(registerNick.nickName);
		if (holder != null && !holder.equals(registerNick.userId)) {
			throw new QuizGameError(QuizGameError.ERR_NICKNAME_ALREADY_PRESENT, "Nickname already present");
		}
		holders.put(registerNick.nickName, registerNick.userId);
	}

	@Override
	public ScoreList getUserPosition(RequestScorePosition userScore, ServiceAuth auth) throws QuizGameError {
		return null;
	}

	/**
	 * Records a score above 0 and answers the game's ranking, highest score first (equal scores
	 * in the order they came), positions from 1.
	 */
	@Override
	public synchronized ScoreList getScorePosition(RequestScorePosition userScore, ServiceAuth auth) throws QuizGameError {
		check(auth);
		List<Score> gameScores = scores.get(userScore.gameId);
		if (gameScores == null) {
			gameScores = new ArrayList<Score>();
			scores.put(userScore.gameId, gameScores);
		}
		if (userScore.score > 0) {
			// uids are "<country>-<number>"
			int dash = userScore.userId.indexOf('-');
			gameScores.add(new Score(userScore.userId, null, userScore.score, userScore.nickName,
					new Timestamp(System.currentTimeMillis()), dash > 0 ? userScore.userId.substring(0, dash) : null));
		}
		Collections.sort(gameScores, new Comparator<Score>() {
			@Override
			public int compare(Score a, Score b) {
				return b.getScore().compareTo(a.getScore());
			}
		});
		ScoreList ranking = new ScoreList();
		for (Score s : gameScores) {
			ranking.add(new Score(s.getUserId(), ranking.size() + 1, s.getScore(), s.getAlias(), s.getDate(), s.getCountryUid()));
		}
		return ranking;
	}

	@Override
	public String[] getGameAds(RequestGameAds gameAds, ServiceAuth auth) throws QuizGameError {
		return null;
	}

}
