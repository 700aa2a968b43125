/*
 * Holds the letters of an upper-cased solution as OrderedChar slots and tracks what the player has
 * placed in them. Letters arrive either by value, filling every slot of that letter, or in
 * sequence, filling the first empty non-space slot; pressedOrderedChar empties a slot again.
 * isFull and isFinal then tell whether all slots are filled and whether they match the solution.
 */
package es.av.quizPlatform.activity;

import android.util.Log;

import es.av.quizPlatform.util.Configuration;

import java.util.ArrayList;

class OrderedWord {

    /**
     * Solution
     */
	private ArrayList<OrderedChar> orderedWord=null;

	public OrderedWord(String solution) {
        // Upper-casing means only upper-case characters can match later; each slot starts with uid
        // SOL followed by its index, e.g. SOL0.
        String parsedSolution = solution.toUpperCase();
		int totalLength = parsedSolution.length();
		this.orderedWord=new ArrayList<OrderedChar>();
		for (int i = 0 ; i < totalLength ; i++) {
			orderedWord.add(new OrderedChar("SOL"+i,parsedSolution.charAt(i)));
		}
	}

	/**
	 * Position to add keyboard
	 */
	public int getPosNumber14WithoutSpaces() {
        // Returns the 1-based count of slots up to and including the 14th non-space one; e.g. 16
        // letters with a space at index 3 give 15, and a solution with fewer than 14 letters gives
        // its full length.
        int number = 0;
		int i = 0;
		for (OrderedChar oc : orderedWord) {
			i++;
			if (oc.getOkCharacter()!=' ') number++;
			if (number==14) return i;
		}
		return i;
    }

	public int getLength() {
		return orderedWord.size();
	}

	public OrderedChar getOrderedCharAt(int pos) {
		return orderedWord.get(pos);
	}
	
	/**
	 * This method enables OrderedChar to be inserted into keyboard
	 */
	public void pressedOrderedChar(OrderedChar chr) {
		// The uid is kept, so getByUid still finds this slot after it is emptied.
		chr.setHidden(true);
		chr.setSelectedCharacter(' ');		
	}

	/**
	 * @return index of the first non-space position still unfilled, or -1 if none
	 */
	private int firstEmpty() {		
		int pos=0;
		int toReturn=-1;
		for (OrderedChar oc : orderedWord) {
			// Space slots never count as empty, since they need no letter.
			if ((oc.getOkCharacter()!=' ') && (oc.getSelectedCharacter()==' ')) {				
				toReturn = pos;
				break;
			}
			pos++;
		}
		
		return toReturn;
	}

	public boolean addAlphabetChar(AlphabetChar ac) {
		Log.i(Configuration.TAG, "Adding addAlphabetChar to solution [" + ac.getCharacter() + "] - " + ac.getUid());
        boolean success = false;
		for (OrderedChar oc : orderedWord) {
			// Every slot expecting this letter is filled, e.g. A in BANANA fills indices 1, 3 and
			// 5; false means the letter is not in the solution.
			if (oc.getOkCharacter()==ac.getCharacter()) {
				oc.setSelectedCharacter(ac.getCharacter());
				oc.setUid(ac.getUid());
				oc.setHidden(false);
                success=true;
			}
		}
        return success;
    }

	public boolean addUnOrderedChar(UnOrderedChar uoc) {
		Log.i(Configuration.TAG, "Adding addUnOrderedChar to solution [" + uoc.getCharacter() + "] - "+ uoc.getUid());

		// firstEmpty gives -1 once every slot is filled, so this must only be called while isFull
		// is false.
		int nextPosition = firstEmpty();
		Log.i(Configuration.TAG, "Next Position " + nextPosition);

		OrderedChar oc = orderedWord.get(nextPosition);

		oc.setSelectedCharacter(uoc.getCharacter());
		oc.setUid(uoc.getUid());

		oc.setHidden(false);

        return isFull();
    }

	/**
	 * @return true if solution checks out false if not
     */
	public boolean isFinal() {
		// Space slots pass because their selected character starts as a space too.
		for (OrderedChar oc : orderedWord) {
			if (oc.getOkCharacter() != oc.getSelectedCharacter()) {
                return false;
			}
		}

		return true;
	}

	public OrderedChar getByUid(String uid) {
		for (OrderedChar oc : orderedWord) {
			// Returns the first slot whose uid matches, ignoring case.
			if (uid.equalsIgnoreCase(oc.getUid())) return oc;
		}
		return null;
    }

	public boolean isFull() {
		int nextPosition = firstEmpty();
		if ((nextPosition==-1) || (nextPosition>=orderedWord.size())) {
			return true;
		}
		return false;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (OrderedChar oc : orderedWord) {
			sb.append("["+oc.getOkCharacter()+"] - ["+oc.getSelectedCharacter()+"] \n");
		}
		return sb.toString();
	}
}
