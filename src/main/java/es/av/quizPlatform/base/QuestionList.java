package es.av.quizPlatform.base;

import java.util.ArrayList;

/**
 * Generic list of questions
 */
public class QuestionList extends ArrayList<Question> {
	/**
	 * Plain list of questions with no extra behaviour.
	 */
	private static final long serialVersionUID = 1L;
}
