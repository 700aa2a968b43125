/*
 * Adds an expected-step counter that starts at zero, rises by one per stepExpected, and
 * resetExpected returns to zero.
 */
package es.av.quizPlatform.base;

public class OrderImageWithMultipleTextChoiceQuestion extends ImageWithMultipleTextChoiceQuestion {
	private int expected = 0;

	public OrderImageWithMultipleTextChoiceQuestion(int id) {
		super(id);
	}

	public int getExpected() {
		return expected;
	}
	
	public void stepExpected() {
		expected++;
	}
	
	public void resetExpected() {
		expected = 0;
	}
}
