package es.av.quizPlatform.base;

/**
 * An answer of a question; the correct one is marked.
 */
public class Option {
	/**
	 * There is no constructor, so id, text and correct start at 0, null and false until set.
	 */
	private int id;
	private String text;
	private boolean correct;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}
}
