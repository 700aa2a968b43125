package es.av.quizPlatform.base;

import es.av.quizPlatform.util.Util;

public class MultipleTextChoiceQuestion extends Question {
	private String header;
	private String question;
	private OptionList optionList;

	public MultipleTextChoiceQuestion(int id) {
		this.id = id;
	}

	/**
	 * @return the header
	 */
	public String getHeader() {
		return header;
	}

	/**
	 * @return the question
	 */
	public String getQuestion() {
		return question;
	}
	
	/**
	 * @param question the question to set
	 */
	public void setQuestion(String question) {
		this.question = question;
	}

	/**
	 * @param header the header to set
	 */
	public void setHeader(String header) {
		this.header = header;
	}

	/**
	 * @return the optionList
	 */
	public OptionList getOptionList() {
		return optionList;
	}
	
	/**
	 * @param optionList the optionList to set
	 */
	public void setOptionList(OptionList optionList) {
		this.optionList = optionList;
	}

	/**
	 * Draws random indices until every option is added once, giving a shuffled copy; a list
	 * holding the same option twice never finishes.
	 */
	public OptionList getAleatoryOptionList() {
		OptionList result = new OptionList();
		
		while (result.size() < optionList.size()) {
			// An empty option list returns at once; a null list throws.
			int random = Util.random(optionList.size());

			Option op = optionList.get(random);
			if (result.indexOf(op) == -1) {
				result.add(op);
			}
		}
		
		return result;
	}
	
	public Option getOptionById(int optionId) {
		return optionList.getOptionById(optionId);
	}
}
