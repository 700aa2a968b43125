package es.av.quizPlatform.ctrl.parser;

import es.av.quizPlatform.base.ProgressiveImageWithMultipleTextChoiceQuestion;

/**
 * Inherits all tag handling, the img tag included, from MultipleTextChoiceParser; only the
 * question type differs.
 */
public class ProgressiveImageWithMultipleTextChoiceParser extends MultipleTextChoiceParser {
	
	// Constructor. Se llama desde QuestionParser
	public ProgressiveImageWithMultipleTextChoiceParser(int id) {
		// The implicit super() call leaves question null, so it is built here.
		question = new ProgressiveImageWithMultipleTextChoiceQuestion(id);		
	}

}
