package es.av.quizPlatform.activity;

/**
 * Representation of a character of the solution that is in the abstract state of discovered character.
 * If not hidden it means that has been found
 */
class OrderedChar {

	/**
	 * Starts as "SOL" plus the position and is replaced by the uid of the character placed here.
	 */
	private String uid;

    private char okCharacter;

	/**
	 * Blank by default. Set when a character is placed into the word
	 */
    private char selectedCharacter;

    public OrderedChar(String uid, char okCharacter) {
        this.uid = uid;
        this.okCharacter = okCharacter;
        this.selectedCharacter = ' ';
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * A hidden character has not been discovered yet.
     */
    private boolean hidden = true;
    public boolean isHidden() {
    	return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden=hidden;
    }

    public char getOkCharacter() {
        return okCharacter;
    }

    public void setOkCharacter(char okCharacter) {
        this.okCharacter = okCharacter;
    }

    public char getSelectedCharacter() {
        return selectedCharacter;
    }

    public void setSelectedCharacter(char selectedCharacter) {
        this.selectedCharacter = selectedCharacter;
    }
}
