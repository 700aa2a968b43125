/*
 * One serializable score record holding a user id, a ranking position, the points, an alias, a
 * timestamp and a country uid, all set once by the constructor and read through getters.
 */
package es.fenvomex.games.remote;

import java.io.Serializable;
import java.sql.Timestamp;

public class Score implements Serializable {

	/**
	 * Fixed so serialized records stay readable while the class keeps a compatible shape; changing
	 * it makes streams written with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;
	private Integer position;
	private Integer score;
	private String alias;
	// Timestamp.toString() starts with yyyy-mm-dd, the part the records list shows
	private Timestamp date;
	private String countryUid;

	public Score(String userId, Integer position, Integer score, String alias, Timestamp date, String countryUid) {
		this.userId = userId;
		this.position = position;
		this.score = score;
		this.alias = alias;
		this.date = date;
		this.countryUid = countryUid;
	}

	public String getUserId() {
		return userId;
	}

	public Integer getPosition() {
		return position;
	}

	public Integer getScore() {
		return score;
	}

	public String getAlias() {
		return alias;
	}

	public Timestamp getDate() {
		return date;
	}

	public String getCountryUid() {
		return countryUid;
	}

}
