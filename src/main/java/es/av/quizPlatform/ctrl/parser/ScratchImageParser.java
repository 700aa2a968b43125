/*
 * Fills a ScratchImageQuestion through the inherited parse loop for the header, quest, prefix and
 * number_options tags.
 */
package es.av.quizPlatform.ctrl.parser;

import es.av.quizPlatform.base.ScratchImageQuestion;

public class ScratchImageParser extends AleatoryImageInFolderParser {
	
	// Constructor. Se llama desde QuestionParser
	public ScratchImageParser(int id) {
		super(id);		
		// Overwrites the AleatoryImageInFolderQuestion that super(id) built.
		this.question = new ScratchImageQuestion(id);		
	}

}
