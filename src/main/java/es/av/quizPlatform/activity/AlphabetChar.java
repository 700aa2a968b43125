package es.av.quizPlatform.activity;

/**
 * A letter of the alphabet shown to be picked. Once picked it is hidden, and it is marked when it
 * is part of the solution.
 */
class AlphabetChar {

	private char character;
	private String uid;
	/**
	 * Both flags start false: a new letter is shown, not yet picked, and not marked as part of the
	 * solution.
	 */
	private boolean hidden = false;
	private boolean inSolution = false;

	public AlphabetChar(char character, String uid) {
		this.character = character;
		this.uid = uid;
	}

	public char getCharacter() {
		return character;
	}

	public String getUid() {
		return uid;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isInSolution() {
		return inSolution;
	}

	public void setInSolution(boolean inSolution) {
		this.inSolution = inSolution;
	}
}
