package es.av.quizPlatform.ctrl.parser;

import es.av.quizPlatform.base.ProgressiveImageWithMultipleTextChoiceQuestion;

/**
 * Inherits all tag handling from MultipleTextChoiceParser. This subtype is not an
 * ImageWithMultipleTextChoiceQuestion unless its class says so.
 */
public class ProgressiveImageWithMultipleTextChoiceParser extends MultipleTextChoiceParser {
	
	// Constructor. Se llama desde QuestionParser
	public ProgressiveImageWithMultipleTextChoiceParser(int id) {
		// Replaces nothing, because the implicit super() call leaves question null.
		question = new ProgressiveImageWithMultipleTextChoiceQuestion(id);		
	}

}
