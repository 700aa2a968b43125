/*
 * Serializable nickname registration request; toString joins its fields with slashes, printing
 * null for unset ones.
 */
package es.fenvomex.games.remote;

import java.io.Serializable;

public class RequestRegisterNickName implements Serializable {

	private static final long serialVersionUID = 1L;
	public String gameId;
	public String userId;
	public String nickName;

	public String toString() {
		return gameId + "/" + userId + "/" + nickName;
	}

}
