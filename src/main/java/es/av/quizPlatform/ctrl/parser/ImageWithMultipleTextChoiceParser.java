/*
 * Parses image questions with the inherited multiple-choice tag loop, whose img branch casts the
 * question to ImageWithMultipleTextChoiceQuestion.
 */
package es.av.quizPlatform.ctrl.parser;

import es.av.quizPlatform.base.ImageWithMultipleTextChoiceQuestion;

public class ImageWithMultipleTextChoiceParser extends MultipleTextChoiceParser {
	
	// Constructor. 
	public ImageWithMultipleTextChoiceParser() {		
	}

	// Constructor. Se llama desde QuestionParser
	public ImageWithMultipleTextChoiceParser(int id) {
		// The implicit super() call leaves question null, so it is built here.
		question = new ImageWithMultipleTextChoiceQuestion(id);		
	}
}
