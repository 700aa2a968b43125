/*
 * Holds one letter slot of a shuffled letter grid: its character, a uid, a solution flag and a
 * hidden flag, filled in by one of the two set...Char methods.
 */
package es.av.quizPlatform.activity;

/**
 * Character used in the UnOrderedChar list
 *
 */
class UnOrderedChar {
	
	public final static String EMPTY = "EMPTY";
	
	private char character;
	private boolean inSolution = false;
	private boolean hidden = false;
	/**
	 * Starts as EMPTY so UnOrderedChars can tell unfilled slots apart, comparing the uid with
	 * EMPTY while ignoring case.
	 */
	private String uid = EMPTY;

	public UnOrderedChar() {
		super();
	}
	
	public void setSolutionChar(final String uid, final char character) {
		this.uid = uid;
		this.character = character;
		this.inSolution = true;
	}
	
	public void setNonSolutionChar(final String uid, final char character) {
		this.uid = uid;
		this.character = character;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public char getCharacter() {
		return this.character;
	}
	
	public void setCharacter(char character) {
		this.character = character;
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
