/*
 * Fills an AleatoryImageInFolderImageQuestion through the inherited parse loop for the header,
 * quest, prefix and number_options tags.
 */
package es.av.quizPlatform.ctrl.parser;

import es.av.quizPlatform.base.AleatoryImageInFolderImageQuestion;

public class AleatoryImageInFolderImageParser extends AleatoryImageInFolderParser {
	
	// Constructor. Se llama desde QuestionParser
	public AleatoryImageInFolderImageParser(int id) {
		super(id);		
		// Overwrites the question that super(id) already built.
		this.question = new AleatoryImageInFolderImageQuestion(id);		
	}
		
}
