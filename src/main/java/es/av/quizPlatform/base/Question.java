package es.av.quizPlatform.base;

/**
 * Base of every question. The type names are the values of the "type" attribute of the
 * questions XML (QuestionParser.factory compares them ignoring case).
 */
public abstract class Question {
	public static final String TYPE_ALEATORYIMAGE_INFOLDER = "AleatoryImageInFolder";
	public static final String TYPE_ALEATORYIMAGE_INFOLDER_IMAGE = "AleatoryImageInFolderImage";
	public static final String TYPE_TEXT_MULTIPLETEXTCHOICE = "MultipleTextChoice";
	public static final String TYPE_IMG_MULTIPLETEXTCHOICE = "ImageWithMultipleTextChoice";
	public static final String TYPE_ORDER_MULTIPLETEXTCHOICE = "OrderImageWithMultipleTextChoice";
	public static final String TYPE_PROGRESSIVE_IMG_MULTIPLETEXTCHOICE = "ProgressiveImageWithMultipleTextChoice";
	public static final String TYPE_PROGRESSIVE_IMG_WRITESOLUTION = "ProgressiveImageWriteSolution";
	public static final String TYPE_PROGRESSIVE_IMG_HANGMAN = "ProgressiveImageHangman";
	public static final String TYPE_SCRATCH_IMG = "ScratchImage";

	/**
	 * Protected so that subclass constructors can set it. There is no setter, so the id is fixed
	 * once the question is built.
	 */
	protected int id;
	/**
	 * Stays 0 until setLevel is called.
	 */
	private int level;

	public int getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
