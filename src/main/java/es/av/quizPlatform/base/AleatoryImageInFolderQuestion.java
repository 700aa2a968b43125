/*
 * Holds an image question's text, image, file prefix, option count and option list; option lookups
 * delegate to the OptionList.
 */
package es.av.quizPlatform.base;

public class AleatoryImageInFolderQuestion extends Question {
	private String img; //La imagen de la pregunta
	private String header;
	private String question;
	private int numberOptions; //Number of total options
	private OptionList optionList;
	private String prefix; //Prefijo de los ficheros con imagenes

	public AleatoryImageInFolderQuestion(int id) {
		this.id = id;
	}
	/**
	 * @return the header
	 */
	public String getHeader() {
		return header;
	}

	/**
	 * @param header the header to set
	 */
	public void setHeader(String header) {
		this.header = header;
	}

	public String getQuestion() {
		return question;
	}
	
	public void setQuestion(String question) {
		this.question = question;
	}

	public String getPrefix() {
		return prefix;
	}
	
	public void setPrefix(String prefix) {
		// Strips every newline and space, so " pic_\n 1" is stored as "pic_1"; a null prefix
		// throws NullPointerException.
		this.prefix = prefix.replaceAll("\\n","").replaceAll(" ","");
	}
	
	public int getNumberOptions() {
		return numberOptions;
	}
	
	public void setNumberOptions(int numberOptions) {
		this.numberOptions = numberOptions;
	}
	
	public OptionList getOptionList() {
		return optionList;
	}
	
	public void setOptionList(OptionList optionList) {
		this.optionList = optionList;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
	
	public Option getOptionById(int optionId) {
		// Needs an option list set first, since it is dereferenced without a check.
		return optionList.getOptionById(optionId);
	}
	
	public Option getCorrectOption() {
		// Returns null when no option list is set, or when the list has no correct option.
		return (optionList != null) ? optionList.getCorrectOption() : null;
	}
}
