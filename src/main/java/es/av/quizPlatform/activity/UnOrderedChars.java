/*
 * Builds a fixed-size grid of letters from a solution string. Spaces are removed and letters
 * upper-cased, each solution letter goes into a random empty slot, and the remaining slots get
 * random letters A to Z. Slots are later found by uid, and pressedOrderedChar unhides the slot
 * matching a tag.
 */
package es.av.quizPlatform.activity;

import es.av.quizPlatform.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Shuffled list of UnOrderedChar, mixing the solution letters with random ones
 *
 */
class UnOrderedChars {
	
	private ArrayList<UnOrderedChar> unOrderedCharList = null;

	public UnOrderedChars(final String solution) {
		super();
		final String removedSpaces = solution.toUpperCase().replaceAll("\\s+","");
		final int totalLength = ProgressiveImageWriteSolutionFragment.UNORDERED_CHARS_LENGTH;
		unOrderedCharList = new ArrayList<UnOrderedChar>();
		
		//Init the list
		int i;
		for (i = 0; i < totalLength; i++) {
			unOrderedCharList.add(new UnOrderedChar());
		}
		
		//Place the solution letters at random free positions
		for (i = 0; i < removedSpaces.length(); i++) {
			boolean located = false;
			// The i < totalLength guard skips letters beyond the grid size, so a longer solution
			// keeps only its first letters; otherwise a free slot always exists because only i
			// slots are taken.
			while ((!located) && (i < totalLength)) {
				int pos = Util.random(totalLength);
				final UnOrderedChar uChar = unOrderedCharList.get(pos);
				
				if (UnOrderedChar.EMPTY.equalsIgnoreCase(uChar.getUid())) {
					uChar.setSolutionChar("UO" + i, removedSpaces.charAt(i));
					located = true;
				}
			}
		}

		//Fill the remaining positions with random letters
		for (i = 0; i < totalLength; i++) {
			final UnOrderedChar  uChar = unOrderedCharList.get(i);
			if (UnOrderedChar.EMPTY.equalsIgnoreCase(uChar.getUid())) {
				// Filler uids start at length+1, above the solution uids UO0 to UO(length-1), so
				// they never clash: for "AB C", the letters get UO0 to UO2 and a filler at slot 4
				// gets UO8.
				uChar.setNonSolutionChar("UO" + (removedSpaces.length() + i + 1), getRandomChar());
			}
		}
	}
	
	private char getRandomChar() {
		String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		Random rnd = new Random();
		return letters.charAt(rnd.nextInt(letters.length()));
	}

	public int getLength() {
		return unOrderedCharList.size();
	}

	public UnOrderedChar getUnOrderedCharAt(int i) {
		return unOrderedCharList.get(i);
	}

	public UnOrderedChar getByUid(String uid) {
		Iterator<UnOrderedChar> iterator = unOrderedCharList.iterator();
		while (iterator.hasNext()) {
			UnOrderedChar uoc = iterator.next();
			if (uid.equalsIgnoreCase(uoc.getUid())) {
				return uoc;
			}
		}
		
		return null;
	}
	
	@Override
	public String toString() {
		StringBuffer res = new StringBuffer();
		for (UnOrderedChar uo : unOrderedCharList) { 
			res.append(uo.getCharacter() + " [" + uo.getUid() + "][" + uo.isHidden() + "]\n");
		}
		
		return res.toString();
	}

	public void pressedOrderedChar(String tag) {
		// An unknown tag makes getByUid return null, so this throws NullPointerException.
		getByUid(tag).setHidden(false);
	}
}
