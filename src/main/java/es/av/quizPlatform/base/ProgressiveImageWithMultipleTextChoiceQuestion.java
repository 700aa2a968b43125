/*
 * Adds no behavior beyond passing the id to its parent.
 */
package es.av.quizPlatform.base;

public class ProgressiveImageWithMultipleTextChoiceQuestion extends ImageWithMultipleTextChoiceQuestion {
	public ProgressiveImageWithMultipleTextChoiceQuestion(int id) {
		super(id);
	}
}
