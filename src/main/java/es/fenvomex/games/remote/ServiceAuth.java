/*
 * Serializable holder for the three byte arrays passed to each QuizSecure operation; the
 * constructor stores the given arrays without copying.
 */
package es.fenvomex.games.remote;

import java.io.Serializable;

public class ServiceAuth implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public byte auth[];
	public byte call[];
	public byte sign[];

	public ServiceAuth() {
	}
	
	public ServiceAuth(byte auth[], byte call[], byte sign[]) {
		this.auth = auth;
		this.call = call;
		this.sign = sign;
	}
	
}
