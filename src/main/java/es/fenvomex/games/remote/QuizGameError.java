/*
 * Unchecked exception carrying a numeric result code; codes 1 to 3 cover game-level failures and
 * 997 to 999 server, authentication and unknown errors.
 */
package es.fenvomex.games.remote;

public class QuizGameError extends RuntimeException {

	private static final long serialVersionUID = 1L;
	public static final int
		ERR_GAME_NOT_AVAILABLE = 1,
		ERR_NICKNAME_ALREADY_PRESENT = 2,
		ERR_REGISTER_SCORE = 3,
		ERR_SERVER_NOT_AVAILABLE = 997,
		ERR_AUTH_FAIL = 998,
		ERR_UNKNOW = 999;

	/**
	 * Set at construction and replaceable through setResult; no constructor checks it against the
	 * constants above.
	 */
	private int result;
	
	public QuizGameError(int result) {
		this.result = result;
	}

	public QuizGameError(int result, Throwable cause) {
		super(cause);
		this.result = result;
	}

	public QuizGameError(int result, String message) {
		super(message);
		this.result = result;
	}

	public QuizGameError(int result, String message, Throwable cause) {
		super(message, cause);
		this.result = result;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

}
