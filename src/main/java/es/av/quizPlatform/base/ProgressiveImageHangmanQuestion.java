package es.av.quizPlatform.base;

/**
 * The image is uncovered little by little while the player finds the solution. With a prefix, one
 * question is made for every image whose name starts with it; the prefix stays null otherwise.
 */
public class ProgressiveImageHangmanQuestion extends Question {
	private String header;
	private String question;
	private String image;
	private String prefix;

	/**
	 * Sets the inherited protected id directly. The level stays 0 until setLevel is called, and
	 * the other fields stay null until their setters are called.
	 */
	public ProgressiveImageHangmanQuestion(int id) {
		this.id = id;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
