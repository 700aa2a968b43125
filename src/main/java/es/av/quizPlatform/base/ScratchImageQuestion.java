/*
 * Only passes the id to its parent; adds no behavior.
 */
package es.av.quizPlatform.base;

public class ScratchImageQuestion extends AleatoryImageInFolderQuestion {
	public ScratchImageQuestion(int id) {
		super(id);
	}
}
