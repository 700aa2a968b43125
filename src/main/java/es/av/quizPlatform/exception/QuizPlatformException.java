/*
 * Checked exception that wraps another exception, optionally with a message of its own.
 */
package es.av.quizPlatform.exception;

public class QuizPlatformException extends Exception {
	private static final long serialVersionUID = 1L;
	public QuizPlatformException(Exception e){
		super(e);
	}
	public QuizPlatformException(String message,Exception e){
		super(message,e);
	}
}
