package es.av.quizPlatform.base;

import java.util.HashMap;

/**
 * Generic map (test, list of questions)
 */
public class QuestionMap extends HashMap<Long, QuestionList> {
	/**
	 * Keyed by test id; adds nothing to HashMap.
	 */
	private static final long serialVersionUID = 1L;
}
