/*
 * Serializable game and language ids for an ad lookup; toString joins them with a slash.
 */
package es.fenvomex.games.remote;

import java.io.Serializable;

public class RequestGameAds implements Serializable {

	private static final long serialVersionUID = 1L;
	public String gameId;
	public String langId;

	public String toString() {
		return gameId + "/" + langId;
	}

}
