/*
 * Score entries searched by user id, ignoring case; both lookups return -1 on no match.
 */
package es.fenvomex.games.remote;

import java.util.ArrayList;

public class ScoreList extends ArrayList<Score> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Lowest position among all of the user's entries.
	 */
	public int getBest(String uid) {
		int pos = -1;
		for(Score s: this) {
			if(s.getUserId().equalsIgnoreCase(uid)) {
				if(pos == -1)
					pos = s.getPosition();
				else if(s.getPosition() < pos)
					pos = s.getPosition();
			}
		}
		return pos;
	}
	
	/**
	 * Position of the first entry matching both the user and the exact score.
	 */
	public int getPosition(String uid, int currentScore) {
		for(Score s: this) {
			if(s.getUserId().equalsIgnoreCase(uid))
			if(s.getScore() == currentScore)
				return s.getPosition();
		}
		return -1;
	}
	
}
