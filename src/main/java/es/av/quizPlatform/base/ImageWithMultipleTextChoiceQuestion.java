package es.av.quizPlatform.base;

/**
 * A multiple text choice question shown with an image.
 */
public class ImageWithMultipleTextChoiceQuestion extends MultipleTextChoiceQuestion {
	/**
	 * Stays null until setImage is called; the constructor only passes the id on.
	 */
	private String image;

	public ImageWithMultipleTextChoiceQuestion(int id) {
		super(id);
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
