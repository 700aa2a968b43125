/*
 * Adds no behavior; only forwards the id to its parent.
 */
package es.av.quizPlatform.base;

public class AleatoryImageInFolderImageQuestion extends AleatoryImageInFolderQuestion {
	public AleatoryImageInFolderImageQuestion(int id) {
		super(id);
	}
}
