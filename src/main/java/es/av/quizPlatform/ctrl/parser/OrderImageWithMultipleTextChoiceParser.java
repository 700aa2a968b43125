/*
 * Fills an OrderImageWithMultipleTextChoiceQuestion through the inherited multiple-choice tag
 * loop, which marks the first parsed option as correct.
 */
package es.av.quizPlatform.ctrl.parser;

import es.av.quizPlatform.base.OrderImageWithMultipleTextChoiceQuestion;

public class OrderImageWithMultipleTextChoiceParser extends ImageWithMultipleTextChoiceParser {
	
	// Constructor. Se llama desde QuestionParser
	public OrderImageWithMultipleTextChoiceParser(int id) {
		// The implicit no-argument super() call leaves question null.
		question = new OrderImageWithMultipleTextChoiceQuestion(id);		
	}

}
